package session;

import android.os.Bundle;

import java.util.ArrayList;

import app.model.QuestionDetail;

/**
 * The test being taken: its questions (read and written by the test screens, the answer sheet,
 * the question pages and the scoring) and the extras it was started with.
 */
public class ExamSession {

    private static ExamSession instance;

    private ArrayList<QuestionDetail> questions;
    private Bundle bundle;

    public static synchronized ExamSession getInstance() {
        if (instance == null) {
            instance = new ExamSession();
        }
        return instance;
    }

    public ArrayList<QuestionDetail> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<QuestionDetail> questions) {
        this.questions = questions;
    }

    public ArrayList<QuestionDetail> getAnswers() {
        return questions;
    }

    public void setAnswerSheet(ArrayList<QuestionDetail> questions) {
        this.questions = questions;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
