/*
 * Holds TestItem entries under the JSON key "qdet" and QuestionDetail entries under "tdet";
 * missing keys leave empty lists.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.annotations.Expose;

/**
 * Bean Class  for TestContainer
 */
public class TestContainer {

    @Expose
    private List<TestItem> qdet=new ArrayList<>();

    @Expose
    private List<QuestionDetail> tdet=new ArrayList<>();

}
