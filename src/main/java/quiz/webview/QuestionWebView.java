/*
 * Turns one question from the shared ExamSession list into an HTML page shown in this WebView, and
 * stores the answers that page reports back. loadQuestion records the question index and the next
 * button, then starts a RenderPageTask. The task builds either an answerable page with
 * buildPageHtml or a review page with buildReadOnlyPageHtml off the UI thread, hands it to
 * AppUtils.writeTestLog under the question code, and loads the file of that name from the TEST
 * folder of the external files directory. Script in the answerable page calls the JsBridge
 * registered as "Android"; its methods write into the QuestionDetail at mPosition, and the
 * popup-driven ones call loadQuestion again so the page redraws with the new answer. mPosition,
 * nextButton and handler are shared by rendering and the bridge, so loadQuestion must run before
 * any page callback can use them.
 */
package quiz.webview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lorritra.dynamicGrid.DynamicGridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter2.TitleListAdapter;
import app.model.QuestionDetail;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import app.ui.QuestionType;

import session.ExamSession;

import res.ColorRes;
import res.DimenRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

public class QuestionWebView extends WebView {
    /**
     * The view that setProperties configured; setProperties is always handed this object, so this
     * is the same WebView, and onResume and RenderPageTask load pages through it.
     */
    WebView webView;
    /**
     * Context from the constructor, used for resources, preferences, dialogs, popups, toasts and
     * for starting the activity that opens web links.
     */
    Context context;
    /**
     * Index into ExamSession.getInstance().getQuestions() of the question on screen; loadQuestion
     * sets it, and every renderer and bridge callback reads the field at the moment it runs rather
     * than keeping a copy.
     */
    private int mPosition;
    /**
     * Button passed in by loadQuestion; the bridge and the render task enable, disable and dim it,
     * and the match and order popups use it as their anchor, so it is null until the first
     * loadQuestion.
     */
    TextView nextButton;
    /**
     * Render task currently building or loading a page; loadQuestion cancels an unfinished one
     * before starting the next, so only the newest request loads a page.
     */
    private RenderPageTask mTestDisplayTask;
    /**
     * Created while the view is constructed, so it posts to the looper of that thread; the bridge
     * uses it to move view work off the page's callback thread.
     */
    final Handler handler = new Handler();
    boolean isLoaded = false;

    /**
     * Single constructor; everything beyond the base WebView setup happens in init.
     */
    public QuestionWebView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The context must be stored before setProperties runs, because setProperties builds the
        // JsBridge from this field; in the other order the bridge would hold null.
        this.context = context;
        setProperties(this);
    }

    /**
     * Client that stops every link from navigating inside this view and ties the shared progress
     * dialog to page loading.
     */
    public class PageClient extends WebViewClient {
        public PageClient() {
            // The dialog is shown when the client is created, which happens once inside
            // setProperties, and onPageFinished hides it; later loads do not show it again from
            // here.
            AppUtils.showProgressDialog("", context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only web links leave the app, as an ACTION_VIEW intent; because the method returns
            // true for every URL, links of any other scheme do nothing and the page never
            // navigates away by itself.
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Any finished load, including a reload from onResume, closes the progress dialog that
            // AppUtils holds.
            AppUtils.dismissProgressDialog();
        }
    }

    /**
     * Applies the settings the generated pages rely on: script enabled with the bridge attached,
     * file and content access, DOM storage, pinch zoom without on-screen buttons, and long-press
     * handling turned off.
     */
    @SuppressLint("JavascriptInterface")
    private void setProperties(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The page scripts call Android.getUserOption, Android.getCheckBoxSelectedOption,
        // Android.showFIBPopup, Android.showOrderOption and Android.showMatchColumn, so the name
        // "Android" and those method names must stay in step with the script strings in
        // buildPageHtml.
        webView.addJavascriptInterface(new JsBridge(context), "Android");
        settings.setLoadWithOverviewMode(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        // Scripts running in a file page may not read other file URLs or other origins, while
        // plain file loading stays on below.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.getJavaScriptCanOpenWindowsAutomatically();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Installing the client runs its constructor, which shows the progress dialog at this
        // point.
        webView.setWebViewClient(new PageClient());
        // With haptics off and the long click consumed below, a long press neither vibrates nor
        // reaches the WebView's own long-press handling.
        webView.setHapticFeedbackEnabled(false);
        webView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true reports the long click as handled, so the default long-press
                // behaviour of the WebView never runs.
                return true;
            }
        });

        webView.setLongClickable(false);
        // Pinch zoom stays available, but the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        this.webView = webView;
    }

    /**
     * Decides whether the question at mPosition must be shown locked because its section has
     * reached the number of answers allowed. It returns true only for a question with no selected
     * option whose section uses optional questions, when the submitted and answered questions in
     * that section number at least getMaxAnswers. Example: a maximum of 3 and three submitted
     * questions in the section with any answer recorded gives counter 3 and true, so an unanswered
     * question there renders with a banner and disabled inputs.
     */
    private boolean maxAnswersReached() {
        QuestionDetail questionDetail = ExamSession.getInstance().getQuestions().get(mPosition);
        if (questionDetail != null) {
            // An answer already given keeps the question open, so answers inside a full section
            // can still be changed.
            if (TextUtils.isEmpty(questionDetail.getUserSelectedOption())) {
                List<QuestionDetail> list = ExamSession.getInstance().getQuestions();
                int counter = 0;
                // Zero means the section has no limit, so nothing is ever locked.
                if (questionDetail.getHasOptionalQuestion() == 0) {
                    return false;
                } else {
                    Log.d("ROBO_LOG", questionDetail.getQuestionCode() + "  " + questionDetail.getHasOptionalQuestion() + "  " + "Max Answers " + questionDetail.getMaxAnswers());
                    for (int i = 0; i < list.size(); i++) {
                        // Counts only questions of the same section that are marked submitted,
                        // whatever their own optional flag.
                        if (questionDetail.getSectionId() == list.get(i).getSectionId() && list.get(i).isSubmitted()) {
                            // A question counts as answered when any one of four fields holds
                            // something: the answer text, the selected option, a non-empty
                            // multiple-selection list, or the option order log.
                            if (!TextUtils.isEmpty(list.get(i).getAnswerText()) || !TextUtils.isEmpty(list.get(i).getUserSelectedOption()) || (list.get(i).getMultipleSelectedOption() != null && list.get(i).getMultipleSelectedOption().size() > 0) || !TextUtils.isEmpty(list.get(i).getUserAnswerOptionOrder())) {
                                counter++;
                            }
                        }
                    }

                    Log.d("ROBO_LOG", " User Answer Count : " + counter);

                    // The comparison is inclusive, so the limit is reached at exactly
                    // getMaxAnswers answers; a maximum of 0 locks every unanswered question of an
                    // optional section.
                    if (counter >= questionDetail.getMaxAnswers()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Builds the answerable page: a head with the stylesheets, optional font and MathJax blocks,
     * jQuery and the script that fades content in and forwards input events to the bridge, then a
     * form with instructions, passage, question and the input markup for the question type. When
     * maxAnswersReached is true the body is greyed, an overlay message is added and every input
     * and button carries the disabled attribute. Every text field read here must be non-null,
     * since each is searched or lowercased without a check.
     */
    private String buildPageHtml(QuestionDetail t, boolean isTablet) {
        String template;
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html>");
        builder.append("<html>");
        builder.append("<head>");
        String content = "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">";
        builder.append(content);

        // Tablets get a different first stylesheet; the three stylesheets that follow are the same
        // for both.
        template = "<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template.css\" type=\"text/css\" />";
        if (isTablet)
            template = "<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template_tablet.css\" type=\"text/css\" />";
        builder.append(template);
        template = "<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\" type=\"text/css\" />";
        builder.append(template);
        template = "<link rel=\"stylesheet\" href=\"file:///android_asset/bootstrap.min.css\"/>";
        builder.append(template);

        // Opens a style element that fontFaceCss's rules and the closing tag complete below, so
        // this string is only ever appended together with them.
        String css_akruti = "<style type=\"text/css\">\n@font-face {font-family:\"Akruti\";\nsrc: url(\"file:///android_asset/fonts/AakritiRegular.ttf\");}\n@font-face {font-family:\"Akruti_Marathi\";\nsrc: url(\"file:///android_asset/fonts/AKRUTI_L.ttf\");}\n@font-face {font-family:\"akrutidevnatraj\";src: url(\"file:///android_asset/fonts/akrutidevnatrajnormal.ttf\");}\n";

        // The font block is added only when one of the eleven text fields names one of the two
        // fonts in any letter case; otherwise the page carries no @font-face rules at all.
        if (t.getInstructions().toLowerCase().contains("akrutidevnatraj") || t.getInstructions().toLowerCase().contains("akruti_marathi") || t.getParagraphText().toLowerCase().contains("akrutidevnatraj") || t.getParagraphText().toLowerCase().contains("akruti_marathi") || t.getQuestionText().toLowerCase().contains("akruti_marathi") || t.getQuestionText().toLowerCase().contains("akrutidevnatraj") || t.getOption1().toLowerCase().contains("akrutidevnatraj") || t.getOption1().toLowerCase().contains("akruti_marathi") || t.getOption2().toLowerCase().contains("akrutidevnatraj") || t.getOption2().toLowerCase().contains("akruti_marathi") || t.getOption3().toLowerCase().contains("akrutidevnatraj") || t.getOption3().toLowerCase().contains("akruti_marathi") || t.getOption4().toLowerCase().contains("akrutidevnatraj") || t.getOption4().toLowerCase().contains("akruti_marathi") || t.getOption5().toLowerCase().contains("akrutidevnatraj") || t.getOption5().toLowerCase().contains("akruti_marathi") || t.getOption6().toLowerCase().contains("akrutidevnatraj") || t.getOption6().toLowerCase().contains("akruti_marathi") || t.getMatchA().toLowerCase().contains("akrutidevnatraj") || t.getMatchA().toLowerCase().contains("akruti_marathi") || t.getMatchB().toLowerCase().contains("akrutidevnatraj") || t.getMatchB().toLowerCase().contains("akruti_marathi")) {
            // fontFaceCss adds three more @font-face rules inside the same style element, and the
            // closing tag here ends it.
            template = css_akruti + fontFaceCss() + "\n" + "</style>";
            builder.append(template);
        }

        // The math delimiter is read from the stored preference, with the string resource passed
        // as the default value.
        String mathjaxDelimeter=PrefsUtils.getString2("pref_product_delimeter", context.getResources().getString(StringRes.DELIMETER),context);

        // MathJax markup from AppUtils.buildMathJaxHtml is included only when some field contains
        // the delimiter.
        if (t.getInstructions().contains(mathjaxDelimeter) || t.getParagraphText().contains(mathjaxDelimeter) || t.getQuestionText().contains(mathjaxDelimeter) || t.getOption1().contains(mathjaxDelimeter) || t.getOption2().contains(mathjaxDelimeter) || t.getOption3().contains(mathjaxDelimeter) || t.getOption4().contains(mathjaxDelimeter) || t.getOption5().contains(mathjaxDelimeter) || t.getOption6().contains(mathjaxDelimeter) || t.getMatchA().contains(mathjaxDelimeter) || t.getMatchB().contains(mathjaxDelimeter)) {
            builder.append(AppUtils.buildMathJaxHtml(mathjaxDelimeter));
        }
        // jQuery has to come before the inline script, which uses $ as soon as it runs.
        String jquery = "<script src=\"file:///android_asset/appjs/jquery-2.2.0.min.js\"></script>";
        builder.append(jquery);
        // Fades div1 to div7 in with durations from 100 to 3000 ms and binds the page to the
        // bridge: a change on any .rb radio sends the checked radioName value in #sampleform to
        // getUserOption, and the helper functions pass the clicked element's value to the
        // checkbox, fill-in, order and match-column methods.
        String animationjs = "<script>\n" +
                "$(document).ready(function(){\n" +
                "        $(\"#div1\").fadeIn(100);\n" +
                "        $(\"#div2\").fadeIn(500);\n" +
                "        $(\"#div3\").fadeIn(1000);\n" +
                "        $(\"#div4\").fadeIn(1500);\n" +
                "        $(\"#div5\").fadeIn(2000);\n" +
                "        $(\"#div6\").fadeIn(2500);\n" +
                "        $(\"#div7\").fadeIn(3000);\n" +
                "$('.rb').on('change', function() {\n" +
                "Android.getUserOption($('input[name=radioName]:checked', '#sampleform').val()); \n" +
                "});\n" +
                "});\n" +
                "function UpdateStudentSelection (id)\n" +
                "{\n" +
                "if ($(id).is(':checked'))\n" +
                "{\n" +
                "Android.getCheckBoxSelectedOption($(id).val(),true);\n" +
                "}\n" +
                "else {\n" +
                "Android.getCheckBoxSelectedOption($(id).val(),false)\n" +
                "}\n" +
                "}\n" +
                "function showFIBOption (id)\n" +
                "{\n" +
                "Android.showFIBPopup($(id).val());\n" +
                "}\n" +
                "function showOrderoption (id)\n" +
                "{\n" +
                "Android.showOrderOption($(id).val());\n" +
                "}\n" +
                "function showMatchColumn (id)\n" +
                "{\n" +
                "Android.showMatchColumn($(id).val());\n" +
                "}\n" +
                "</script>";
        // Same handlers as above with fade durations of 3000 to 6000 ms; it replaces the faster
        // script when math appears in the question, options or match fields.
        String animationjsmath = "<script>\n" +
                "$(document).ready(function(){\n" +
                "        $(\"#div1\").fadeIn(3000);\n" +
                "        $(\"#div2\").fadeIn(3500);\n" +
                "        $(\"#div3\").fadeIn(4000);\n" +
                "        $(\"#div4\").fadeIn(4500);\n" +
                "        $(\"#div5\").fadeIn(5000);\n" +
                "        $(\"#div6\").fadeIn(5500);\n" +
                "        $(\"#div7\").fadeIn(6000);\n" +
                "$('.rb').on('change', function() {\n" +
                "Android.getUserOption($('input[name=radioName]:checked', '#sampleform').val()); \n" +
                "});\n" +
                "});\n" +
                "function UpdateStudentSelection (id)\n" +
                "{\n" +
                "if ($(id).is(':checked'))\n" +
                "{\n" +
                "Android.getCheckBoxSelectedOption($(id).val(),true);\n" +
                "}\n" +
                "else {\n" +
                "Android.getCheckBoxSelectedOption($(id).val(),false)\n" +
                "}\n" +
                "}\n" +
                "function showFIBOption (id)\n" +
                "{\n" +
                "Android.showFIBPopup($(id).val());\n" +
                "}\n" +
                "function showOrderoption (id)\n" +
                "{\n" +
                "Android.showOrderOption($(id).val());\n" +
                "}\n" +
                "function showMatchColumn (id)\n" +
                "{\n" +
                "Android.showMatchColumn($(id).val());\n" +
                "}\n" +
                "</script>";

        // Instructions and passage are not checked here, so a delimiter found only there loads
        // MathJax but keeps the fast fades.
        if (t.getQuestionText().contains(mathjaxDelimeter) || t.getOption1().contains(mathjaxDelimeter) || t.getOption2().contains(mathjaxDelimeter) || t.getOption3().contains(mathjaxDelimeter) || t.getOption4().contains(mathjaxDelimeter) || t.getOption5().contains(mathjaxDelimeter) || t.getOption6().contains(mathjaxDelimeter) || t.getMatchA().contains(mathjaxDelimeter) || t.getMatchB().contains(mathjaxDelimeter)) {
            builder.append(animationjsmath);
        } else {
            builder.append(animationjs);
        }

        builder.append("</head>");

        // Evaluated once so the banner and the disabled attribute always agree for this render.
        boolean check = maxAnswersReached();
        if (check) {
            // Locked pages get a grey body, a red heading and a centred overlay with a blurred
            // backdrop above the form.
            String bodyTag = "<body style=\"background-color: rgba(100, 100, 100, 0.1);\">";
            builder.append(bodyTag);
            builder.append("<h6 style=\"color:red\">Max Answers are given for this section </h6>");
            bodyTag = "<div style=\"background-color: rgb(0,0,0);background-color: rgba(0,0,0, 0.4);color: white;border: 3px solid #f1f1f1;position: absolute;top: 50%;left: 50%;transform: translate(-50%, -50%);z-index: 2;width: 100%;height: -webkit-fill-available;backdrop-filter: blur(3px);padding: 10%;margin-top: 10%; padding: 20px;text-align: center;\"><h6><span style=\"padding: 10px;background: black;\">Question Alert" + "</span>" + "</h6><h3 style=\"font-size:20px;padding:10px;background: black;\">" + "You have attempted max limit of question in this Section" + "</h3>" + "</div>";
            builder.append(bodyTag);
        } else {
            String bodyTag = "<body>";
            builder.append(bodyTag);
        }

        // The form id and the radio name used by the builders must match '#sampleform' and
        // 'radioName' in the script's change handler, or single and true/false picks are never
        // reported.
        builder.append("<form id='sampleform'><br>");
        if (!TextUtils.isEmpty(t.getInstructions())) {
            // The font size converts the dimension back to density-independent units: an
            // optionTextSize of 36 px on a density of 2.0 writes font-size:18.0px. Instructions
            // and passage have no display:none, so they show at once instead of fading in.
            template = "<div id=\"div11\" style=\"font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;" + "\">" + t.getInstructions() + "</div>";
            builder.append(template);
        }
        if (!TextUtils.isEmpty(t.getParagraphText())) {
            template = "<div id=\"div10\" style=\"font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;" + "\">" + t.getParagraphText() + "</div>";
            builder.append(template);
        }
        builder.append("<br>");

        // On tablets the question sits inside an h3 heading.
        if (isTablet)
            builder.append("<h3>");
        // div1 starts hidden and appears only when the script's fadeIn runs, so jQuery must load
        // for the question text to show.
        builder.append("<div id=\"div1\" style=\"font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;display:none;" + "\">" + t.getQuestionText() + "</div>");
        if (isTablet)
            builder.append("</h3>");
        builder.append("<br><br>");

        String m = "";
        String disabled = "";

        // The same attribute text is placed into every input and button of the chosen builder,
        // which is how a locked page blocks changes.
        if (check) {
            disabled = "disabled =\"disabled\"";
        }
        // The type string is compared with each QuestionType name; a type matching none of the six
        // adds no option markup, and the page shows only the question text.
        if (t.getQuestionType().equals(QuestionType.SINGLECHOICE.toString())) {
            m = singleOptionHtml(t, disabled);
        } else if (t.getQuestionType().equals(QuestionType.BOOLEANCHOICE.toString())) {
            m = booleanOptionHtml(t, disabled);
        } else if (t.getQuestionType().equals(QuestionType.MULTICHOICE.toString())) {
            m = multiOptionHtml(t, disabled);
        } else if (t.getQuestionType().equals(QuestionType.FIB.toString())) {
            m = fibHtml(t, disabled);
        } else if (t.getQuestionType().equals(QuestionType.ORDER.toString())) {
            m = orderHtml(t, disabled);
        } else if (t.getQuestionType().equals(QuestionType.MATCHCOLUMN.toString())) {
            m = matchColumnHtml(t, disabled);
        }
        if (!m.isEmpty()) {
            builder.append(m);
        }
        builder.append("</form>");

        builder.append("</body>");

        builder.append("</html>");

        return builder.toString();
    }

    /**
     * Builds the review page for a question that is only shown, not answered: the same
     * stylesheets, font and MathJax blocks as buildPageHtml, but the script only fades content in
     * and binds no bridge calls, and the body uses the review builders that show the stored answer
     * beside the correct one. It has no lock banner, no content-type meta tag and no tablet
     * heading around the question.
     */
    private String buildReadOnlyPageHtml(QuestionDetail t, boolean isTablet) {
        String template;
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html>");
        builder.append("<html>");
        builder.append("<head>");

        template = "<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template.css\" type=\"text/css\" />";
        if (isTablet)
            template = "<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template_tablet.css\" type=\"text/css\" />";
        builder.append(template);
        template = "<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\" type=\"text/css\" />";
        builder.append(template);
        template = "<link rel=\"stylesheet\" href=\"file:///android_asset/bootstrap.min.css\"/>";
        builder.append(template);

        // Unlike buildPageHtml, this block also declares Renfrew itself before fontFaceCss adds
        // its rules.
        String css_akruti = "<style type=\"text/css\">\n@font-face {font-family:\"Renfrew\";\nsrc:url(\"file:///android_asset/fonts/RENFREWN.ttf\");}\n@font-face {font-family:\"Akruti\";\nsrc: url(\"file:///android_asset/fonts/AakritiRegular.ttf\");}\n@font-face {font-family:\"Akruti_Marathi\";\nsrc: url(\"file:///android_asset/fonts/AKRUTI_L.ttf\");}\n@font-face {font-family:\"akrutidevnatraj\";src: url(\"file:///android_asset/fonts/akrutidevnatrajnormal.ttf\");}\n";

        if (t.getInstructions().toLowerCase().contains("akrutidevnatraj") || t.getInstructions().toLowerCase().contains("akruti_marathi") || t.getParagraphText().toLowerCase().contains("akrutidevnatraj") || t.getParagraphText().toLowerCase().contains("akruti_marathi") || t.getQuestionText().toLowerCase().contains("akruti_marathi") || t.getQuestionText().toLowerCase().contains("akrutidevnatraj") || t.getOption1().toLowerCase().contains("akrutidevnatraj") || t.getOption1().toLowerCase().contains("akruti_marathi") || t.getOption2().toLowerCase().contains("akrutidevnatraj") || t.getOption2().toLowerCase().contains("akruti_marathi") || t.getOption3().toLowerCase().contains("akrutidevnatraj") || t.getOption3().toLowerCase().contains("akruti_marathi") || t.getOption4().toLowerCase().contains("akrutidevnatraj") || t.getOption4().toLowerCase().contains("akruti_marathi") || t.getOption5().toLowerCase().contains("akrutidevnatraj") || t.getOption5().toLowerCase().contains("akruti_marathi") || t.getOption6().toLowerCase().contains("akrutidevnatraj") || t.getOption6().toLowerCase().contains("akruti_marathi") || t.getMatchA().toLowerCase().contains("akrutidevnatraj") || t.getMatchA().toLowerCase().contains("akruti_marathi") || t.getMatchB().toLowerCase().contains("akrutidevnatraj") || t.getMatchB().toLowerCase().contains("akruti_marathi")) {
            template = css_akruti + fontFaceCss() + "\n" + "</style>";
            builder.append(template);
        }
        String mathjaxDelimeter=PrefsUtils.getString2("pref_product_delimeter", context.getResources().getString(StringRes.DELIMETER),context);
        if (t.getInstructions().contains(mathjaxDelimeter) || t.getParagraphText().contains(mathjaxDelimeter) || t.getQuestionText().contains(mathjaxDelimeter) || t.getOption1().contains(mathjaxDelimeter) || t.getOption2().contains(mathjaxDelimeter) || t.getOption3().contains(mathjaxDelimeter) || t.getOption4().contains(mathjaxDelimeter) || t.getOption5().contains(mathjaxDelimeter) || t.getOption6().contains(mathjaxDelimeter) || t.getMatchA().contains(mathjaxDelimeter) || t.getMatchB().contains(mathjaxDelimeter)) {
            builder.append(AppUtils.buildMathJaxHtml(mathjaxDelimeter));
        }
        String jquery = "<script src=\"file:///android_asset/appjs/jquery-2.2.0.min.js\"></script>";
        builder.append(jquery);
        // Adds a fade for div8 next to div1 to div7; no bridge handlers are bound here, so nothing
        // on this page can report a change.
        String animationjs = "<script>\n" +
                "$(document).ready(function(){\n" +
                "        $(\"#div1\").fadeIn(100);\n" +
                "        $(\"#div2\").fadeIn(500);\n" +
                "        $(\"#div3\").fadeIn(1000);\n" +
                "        $(\"#div4\").fadeIn(1500);\n" +
                "        $(\"#div5\").fadeIn(2000);\n" +
                "        $(\"#div6\").fadeIn(2500);\n" +
                "        $(\"#div7\").fadeIn(3000);\n" +
                "        $(\"#div8\").fadeIn(3000);\n" +
                "});</script>";
        // Math variant with fade durations of 3000 to 6000 ms, chosen by the same check as in
        // buildPageHtml.
        String animationjsmath = "<script>\n" +
                "$(document).ready(function(){\n" +
                "        $(\"#div1\").fadeIn(3000);\n" +
                "        $(\"#div2\").fadeIn(3500);\n" +
                "        $(\"#div3\").fadeIn(4000);\n" +
                "        $(\"#div4\").fadeIn(4500);\n" +
                "        $(\"#div5\").fadeIn(5000);\n" +
                "        $(\"#div6\").fadeIn(5500);\n" +
                "        $(\"#div7\").fadeIn(6000);\n" +
                "        $(\"#div8\").fadeIn(6000);\n" +
                "});</script>";

        if (t.getQuestionText().contains(mathjaxDelimeter) || t.getOption1().contains(mathjaxDelimeter) || t.getOption2().contains(mathjaxDelimeter) || t.getOption3().contains(mathjaxDelimeter) || t.getOption4().contains(mathjaxDelimeter) || t.getOption5().contains(mathjaxDelimeter) || t.getOption6().contains(mathjaxDelimeter) || t.getMatchA().contains(mathjaxDelimeter) || t.getMatchB().contains(mathjaxDelimeter)) {
            builder.append(animationjsmath);
        } else {
            builder.append(animationjs);
        }
        builder.append("</head>");

        builder.append("<body>");

        builder.append("<form id='sampleform'><br>");
        if (!TextUtils.isEmpty(t.getInstructions())) {
            template = "<div id=\"div11\" style=\"font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;" + "\">" + t.getInstructions() + "</div>";
            builder.append(template);
        }
        if (!TextUtils.isEmpty(t.getParagraphText())) {
            template = "<div id=\"div10\" style=\"font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;" + "\">" + t.getParagraphText() + "</div>";
            builder.append(template);
        }
        // The question div sits directly in the form, without the h3 wrapping buildPageHtml uses
        // on tablets.
        builder.append("<div id=\"div1\" style=\"font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;display:none;" + "\">" + t.getQuestionText() + "</div>");
        builder.append("<br>");

        String m = "";
        // The same six types as the answerable page, each mapped to its review builder; any other
        // type adds no markup.
        if (t.getQuestionType().equals(QuestionType.SINGLECHOICE.toString())) {
            m = singleReviewHtml(t);
        } else if (t.getQuestionType().equals(QuestionType.MULTICHOICE.toString())) {
            m = multiReviewHtml(t);
        } else if (t.getQuestionType().equals(QuestionType.BOOLEANCHOICE.toString())) {
            m = booleanReviewHtml(t);
        } else if (t.getQuestionType().equals(QuestionType.FIB.toString())) {
            m = fibReviewHtml(t);
        } else if (t.getQuestionType().equals(QuestionType.ORDER.toString())) {
            m = orderReviewHtml(t);
        } else if (t.getQuestionType().equals(QuestionType.MATCHCOLUMN.toString())) {
            m = matchReviewHtml(t);
        }
        if (!m.isEmpty()) {
            builder.append(m);
        }

        builder.append("<br><br>");
        builder.append("</form>");

        builder.append("</body>");

        builder.append("</html>");

        return builder.toString();
    }


    public class JsBridge {
        /**
         * Context passed from setProperties, which is the outer context; used for dialogs,
         * inflation and the user-agent check.
         */
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        // The page calls the bridge on its own thread; a caller already on the UI thread runs at once.
        private void runOnUiThread(Runnable action) {
            // Work not already on the main looper is posted through the outer handler, which
            // belongs to the thread that built the view.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run();
            } else {
                handler.post(action);
            }
        }

        /**
         * Called by UpdateStudentSelection for each checkbox change with the option value "1" to
         * "6" and whether it is now ticked. It keeps the list of selected options and appends the
         * option plus C or U to the option order log, which also becomes the selected option.
         * Example: tick 2, tick 4, then untick 2 gives the list [4] and the log "2C,4C,2U", which
         * isOptionChecked replays so that on the next render 2 is unticked and 4 is ticked.
         */
        @JavascriptInterface
        public void getCheckBoxSelectedOption(String option, boolean isChecked) {
            String mOption;

            // C marks a tick and U an untick; isOptionChecked reads these suffixes.
            if (isChecked)
                mOption = "C";
            else
                mOption = "U";

            // With no list yet, a new one holding this option is created.
            if (ExamSession.getInstance().getQuestions().get(mPosition).getMultipleSelectedOption() == null) {
                ArrayList<String> al = new ArrayList<>();
                al.add(option);
                ExamSession.getInstance().getQuestions().get(mPosition).setMultipleSelectedOption(al);
            } else {
                // Later events add the option on a tick and remove it on an untick; remove drops
                // one matching string.
                if (isChecked)
                    ExamSession.getInstance().getQuestions().get(mPosition).getMultipleSelectedOption().add(option);
                else
                    ExamSession.getInstance().getQuestions().get(mPosition).getMultipleSelectedOption().remove(option);
            }
            Log.d("ROBO_LOG", "Answer 1461");
            // Clearing skip and setting submit is what maxAnswersReached looks for when counting
            // answered questions in a section.
            ExamSession.getInstance().getQuestions().get(mPosition).setSkip(false);
            ExamSession.getInstance().getQuestions().get(mPosition).setSubmit(true);
            String UserSelectedOption = "";
            // An empty log starts with this entry; otherwise the entry is appended after a comma,
            // so the log grows by one entry per change.
            if (TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(mPosition).getUserAnswerOptionOrder())) {
                UserSelectedOption = option + mOption;
                ExamSession.getInstance().getQuestions().get(mPosition).setUserAnswerOptionOrder(UserSelectedOption);
                ExamSession.getInstance().getQuestions().get(mPosition).setUserSelectedOption(UserSelectedOption);
            } else {
                UserSelectedOption = ExamSession.getInstance().getQuestions().get(mPosition).getUserAnswerOptionOrder() + "," + option + mOption;
                ExamSession.getInstance().getQuestions().get(mPosition).setUserAnswerOptionOrder(UserSelectedOption);
                ExamSession.getInstance().getQuestions().get(mPosition).setUserSelectedOption(UserSelectedOption);
            }
            // View changes go through the handler rather than touching nextButton here. On phones
            // the next button is enabled after an answer, except on the last question where it is
            // dimmed and disabled; on tablets it is left alone.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppUtils.isMobileUserAgent(context)) {
                        if (mPosition == ExamSession.getInstance().getQuestions().size() - 1) {
                            nextButton.setEnabled(false);
                            nextButton.setAlpha(0.5f);
                        } else {
                            nextButton.setEnabled(true);
                            nextButton.setAlpha(1f);
                        }
                    }
                }
            });

        }

        @JavascriptInterface
        public void getUserOption(String userOption) {
            ExamSession.getInstance().getQuestions().get(mPosition).setUserSelectedOption(userOption);
            ExamSession.getInstance().getQuestions().get(mPosition).setSkip(false);
            ExamSession.getInstance().getQuestions().get(mPosition).setSubmit(true);
            Log.d("ROBO_LOG", "Answer 1418");
            String mOptionId = userOption;
            // Same log rule as the checkbox method, without a C or U suffix.
            if (!TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(mPosition).getUserAnswerOptionOrder())) {
                mOptionId = ExamSession.getInstance().getQuestions().get(mPosition).getUserAnswerOptionOrder() + "," + userOption;
                ExamSession.getInstance().getQuestions().get(mPosition).setUserAnswerOptionOrder(mOptionId);
            } else {
                ExamSession.getInstance().getQuestions().get(mPosition).setUserAnswerOptionOrder(userOption);
            }
            // Same next-button rule as getCheckBoxSelectedOption, posted to the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppUtils.isMobileUserAgent(context)) {
                        if (mPosition == ExamSession.getInstance().getQuestions().size() - 1) {
                            nextButton.setEnabled(false);
                            nextButton.setAlpha(0.5f);
                        } else {
                            nextButton.setEnabled(true);
                            nextButton.setAlpha(1f);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void showFIBPopup(final String selectedOption) {
            // Dialog and view work has to run on the UI thread, so the whole body goes through
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            final Dialog dialog = new Dialog(context, StyleRes.dialogTheme);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutRes.fibAnswerDialog);
            // Outside taps do not close the dialog; only Cancel or a valid Submit does.
            dialog.setCanceledOnTouchOutside(false);
            // The dialog window is resized when the soft keyboard opens, instead of being panned.
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // A transparent window background leaves only the dialog layout's own drawing visible.
            ColorDrawable cd = new ColorDrawable(getResources().getColor(
                    android.R.color.transparent));
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.show();

            Button closeButton = (Button) dialog.findViewById(IdRes.cancelButton);
            final Button saveButton = (Button) dialog.findViewById(IdRes.saveButton);
            saveButton.setText("Submit");
            TextView tv11 = (TextView) dialog.findViewById(IdRes.dialogTitle);
            tv11.setText("Your Answer");
            final EditText answer_text = (EditText) dialog.findViewById(IdRes.answerInput);
            AppUtils.disableTextSelection(answer_text, context);
            answer_text.setHint("Enter your Answer");
            // Integer-type questions get a numeric keyboard, at most 6 characters, and only
            // digits, a point and a minus sign; for example "-12.5" can be typed, and a seventh
            // character is refused.
            if (ExamSession.getInstance().getQuestions().get(mPosition).isFibInteger()) {
                answer_text.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                answer_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                        6)});
                answer_text.setKeyListener(DigitsKeyListener.getInstance("0123456789.-"));
            }

            // Reopening shows the saved answer so it can be edited.
            if (!TextUtils.isEmpty(selectedOption)) {
                answer_text.setText(selectedOption);
            }

            // Both buttons get the button font named by StringRes.buttonFont.
            AppUtils.applyTypeface(context, closeButton,
                    context.getString(StringRes.buttonFont));
            AppUtils.applyTypeface(context, saveButton,
                    context.getString(StringRes.buttonFont));
            dialog.show();
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            saveButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Trimming means an answer of only spaces counts as blank.
                    String userAnswer = answer_text.getText().toString().trim();
                    Log.d("ROBO_LOG", "Answer 1529");
                    if (userAnswer.isEmpty()) {
                        // A blank answer shows a centred toast and leaves the dialog open.
                        AppUtils.showToast(context, "Answer cannot be blank", Toast.LENGTH_SHORT, Gravity.CENTER);
                    } else {
                        ExamSession.getInstance().getQuestions().get(mPosition).setUserSelectedOption(userAnswer);
                        ExamSession.getInstance().getQuestions().get(mPosition).setSkip(false);
                        ExamSession.getInstance().getQuestions().get(mPosition).setSubmit(true);
                        // Every save appends to the log, so changing an answer from 12 to 15 gives
                        // "12,15".
                        if (!TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(mPosition).getUserAnswerOptionOrder())) {
                            userAnswer = ExamSession.getInstance().getQuestions().get(mPosition).getUserAnswerOptionOrder() + "," + userAnswer;
                            ExamSession.getInstance().getQuestions().get(mPosition).setUserAnswerOptionOrder(userAnswer);
                        } else {
                            ExamSession.getInstance().getQuestions().get(mPosition).setUserAnswerOptionOrder(userAnswer);
                        }
                        // The reload is posted, so it runs after this click handler returns and
                        // the dialog has been dismissed.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadQuestion(mPosition, true, nextButton);
                            }
                        });
                        dialog.dismiss();
                    }
                }
            });
                }
            });
        }

        /**
         * Checkboxes of the match popup as a six by six grid: the prefix names the row for one
         * column A item, first to sixth, and the number names the column B choice 1 to 6. They are
         * rebound to the newest popup each time showMatchColumn runs, and hideColumns and the save
         * handler read them from there.
         */
        CheckBox firstColumnOption1, firstColumnOption2, firstColumnOption3, firstColumnOption4, firstColumnOption5, firstColumnOption6, secondColumnOption1, secondColumnOption2, secondColumnOption3, secondColumnOption4, secondColumnOption5, secondColumnOption6, thirdColumnOption1, thirdColumnOption2, thirdColumnOption3, thirdColumnOption4, thirdColumnOption5, thirdColumnOption6, fourthColumnOption1, fourthColumnOption2, fourthColumnOption3, fourthColumnOption4, fourthColumnOption5, fourthColumnOption6, fifthRowOption1, fifthRowOption2, fifthRowOption3, fifthRowOption4, fifthRowOption5, fifthRowOption6, sixthRowOption1, sixthRowOption2, sixthRowOption3, sixthRowOption4, sixthRowOption5, sixthRowOption6;
        /**
         * Labels paired with the six choice numbers; hideColumns hides those numbered past the
         * column B count, and label one always stays.
         */
        TextView optionLabelOne, optionLabelTwo, optionLabelThree, optionLabelFour, optionLabelFive, optionLabelSix;

        /**
         * Hides every choice whose number is above length, in all six rows, together with the
         * matching labels. Example: length 3 hides choices 4, 5 and 6 of each row and labels four,
         * five and six. It must run after the fields are bound to the current popup's views.
         */
        private void hideColumns(int length) {
            switch (length) {
                // One choice left means each row keeps only choice 1 and only label one stays.
                case 1:
                    firstColumnOption2.setVisibility(View.GONE);
                    firstColumnOption3.setVisibility(View.GONE);
                    firstColumnOption4.setVisibility(View.GONE);
                    firstColumnOption5.setVisibility(View.GONE);
                    firstColumnOption6.setVisibility(View.GONE);
                    secondColumnOption2.setVisibility(View.GONE);
                    secondColumnOption3.setVisibility(View.GONE);
                    secondColumnOption4.setVisibility(View.GONE);
                    secondColumnOption5.setVisibility(View.GONE);
                    secondColumnOption6.setVisibility(View.GONE);
                    thirdColumnOption2.setVisibility(View.GONE);
                    thirdColumnOption3.setVisibility(View.GONE);
                    thirdColumnOption4.setVisibility(View.GONE);
                    thirdColumnOption5.setVisibility(View.GONE);
                    thirdColumnOption6.setVisibility(View.GONE);
                    fourthColumnOption2.setVisibility(View.GONE);
                    fourthColumnOption3.setVisibility(View.GONE);
                    fourthColumnOption4.setVisibility(View.GONE);
                    fourthColumnOption5.setVisibility(View.GONE);
                    fourthColumnOption6.setVisibility(View.GONE);
                    fifthRowOption2.setVisibility(View.GONE);
                    fifthRowOption3.setVisibility(View.GONE);
                    fifthRowOption4.setVisibility(View.GONE);
                    fifthRowOption5.setVisibility(View.GONE);
                    fifthRowOption6.setVisibility(View.GONE);
                    sixthRowOption2.setVisibility(View.GONE);
                    sixthRowOption3.setVisibility(View.GONE);
                    sixthRowOption4.setVisibility(View.GONE);
                    sixthRowOption5.setVisibility(View.GONE);
                    sixthRowOption6.setVisibility(View.GONE);
                    optionLabelTwo.setVisibility(View.GONE);
                    optionLabelThree.setVisibility(View.GONE);
                    optionLabelFour.setVisibility(View.GONE);
                    optionLabelFive.setVisibility(View.GONE);
                    break;
                case 2:
                    firstColumnOption3.setVisibility(View.GONE);
                    firstColumnOption4.setVisibility(View.GONE);
                    firstColumnOption5.setVisibility(View.GONE);
                    firstColumnOption6.setVisibility(View.GONE);
                    secondColumnOption3.setVisibility(View.GONE);
                    secondColumnOption4.setVisibility(View.GONE);
                    secondColumnOption5.setVisibility(View.GONE);
                    secondColumnOption6.setVisibility(View.GONE);
                    thirdColumnOption3.setVisibility(View.GONE);
                    thirdColumnOption4.setVisibility(View.GONE);
                    thirdColumnOption5.setVisibility(View.GONE);
                    thirdColumnOption6.setVisibility(View.GONE);
                    fourthColumnOption3.setVisibility(View.GONE);
                    fourthColumnOption4.setVisibility(View.GONE);
                    fourthColumnOption5.setVisibility(View.GONE);
                    fourthColumnOption6.setVisibility(View.GONE);
                    fifthRowOption3.setVisibility(View.GONE);
                    fifthRowOption4.setVisibility(View.GONE);
                    fifthRowOption5.setVisibility(View.GONE);
                    fifthRowOption6.setVisibility(View.GONE);
                    sixthRowOption3.setVisibility(View.GONE);
                    sixthRowOption4.setVisibility(View.GONE);
                    sixthRowOption5.setVisibility(View.GONE);
                    sixthRowOption6.setVisibility(View.GONE);
                    optionLabelThree.setVisibility(View.GONE);
                    optionLabelFour.setVisibility(View.GONE);
                    optionLabelFive.setVisibility(View.GONE);
                    break;
                case 3:
                    firstColumnOption4.setVisibility(View.GONE);
                    firstColumnOption5.setVisibility(View.GONE);
                    firstColumnOption6.setVisibility(View.GONE);
                    secondColumnOption4.setVisibility(View.GONE);
                    secondColumnOption5.setVisibility(View.GONE);
                    secondColumnOption6.setVisibility(View.GONE);
                    thirdColumnOption4.setVisibility(View.GONE);
                    thirdColumnOption5.setVisibility(View.GONE);
                    thirdColumnOption6.setVisibility(View.GONE);
                    fourthColumnOption4.setVisibility(View.GONE);
                    fourthColumnOption5.setVisibility(View.GONE);
                    fourthColumnOption6.setVisibility(View.GONE);
                    fifthRowOption4.setVisibility(View.GONE);
                    fifthRowOption5.setVisibility(View.GONE);
                    fifthRowOption6.setVisibility(View.GONE);
                    sixthRowOption4.setVisibility(View.GONE);
                    sixthRowOption5.setVisibility(View.GONE);
                    sixthRowOption6.setVisibility(View.GONE);
                    optionLabelFour.setVisibility(View.GONE);
                    optionLabelFive.setVisibility(View.GONE);
                    break;
                case 4:
                    firstColumnOption5.setVisibility(View.GONE);
                    firstColumnOption6.setVisibility(View.GONE);
                    secondColumnOption5.setVisibility(View.GONE);
                    secondColumnOption6.setVisibility(View.GONE);
                    thirdColumnOption5.setVisibility(View.GONE);
                    thirdColumnOption6.setVisibility(View.GONE);
                    fourthColumnOption5.setVisibility(View.GONE);
                    fourthColumnOption6.setVisibility(View.GONE);
                    fifthRowOption5.setVisibility(View.GONE);
                    fifthRowOption6.setVisibility(View.GONE);
                    sixthRowOption5.setVisibility(View.GONE);
                    sixthRowOption6.setVisibility(View.GONE);
                    optionLabelFive.setVisibility(View.GONE);
                    break;

                case 5:
                    firstColumnOption6.setVisibility(View.GONE);
                    secondColumnOption6.setVisibility(View.GONE);
                    thirdColumnOption6.setVisibility(View.GONE);
                    fourthColumnOption6.setVisibility(View.GONE);
                    fifthRowOption6.setVisibility(View.GONE);
                    sixthRowOption6.setVisibility(View.GONE);
                    break;
                // A length of 0 or above 5 returns before the final step, so all six choices and
                // label six stay visible.
                default:
                    return;
            }
            // Every case from 1 to 5 reaches here, so label six is hidden whenever fewer than six
            // choices exist.
            optionLabelSix.setVisibility(View.GONE);
        }

        @JavascriptInterface
        public void showMatchColumn(final String values) {
            // Inflation and the PopupWindow must be created on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            LayoutInflater layoutInflater
                    = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout is sized by the PopupWindow below: the
            // popupWidth dimension wide and as tall as its content.
            final View view = layoutInflater.inflate(LayoutRes.matchColumnPopup, null);

            final PopupWindow pw = new PopupWindow(view,
                    (int) getResources().getDimension(DimenRes.popupWidth),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ColorDrawable cd = new ColorDrawable();
            pw.setBackgroundDrawable(cd);
            // With a background drawable set and outside touches enabled, a tap outside closes the
            // popup without saving.
            pw.setOutsideTouchable(true);


            // value format: column A letters ' column B letters ' current answer
            String[] columnAandB = values.split("'");
            // Index 2 is read further down, so the value must have text after the second
            // apostrophe; split drops trailing empty parts, and matchColumnHtml always ends the
            // value with a space or a saved answer. Example: "x,y,z'p,q,r' " splits into "x,y,z",
            // "p,q,r" and " ".
            String[] columnA = columnAandB[0].split(",");
            String[] columnB = columnAandB[1].split(",");

            // The layout holds five row containers; the number of column A items decides how many
            // of them stay.
            LinearLayout firstRow = (LinearLayout) view.findViewById(IdRes.matchRow1);
            LinearLayout secondRow = (LinearLayout) view.findViewById(IdRes.matchRow2);
            LinearLayout thirdRow = (LinearLayout) view.findViewById(IdRes.matchRow3);
            LinearLayout fourthRow = (LinearLayout) view.findViewById(IdRes.matchRow4);
            LinearLayout fifthRow = (LinearLayout) view.findViewById(IdRes.matchRow5);

            firstColumnOption1 = (CheckBox) view.findViewById(IdRes.firstColumnOption1);
            firstColumnOption2 = (CheckBox) view.findViewById(IdRes.firstColumnOption2);
            firstColumnOption3 = (CheckBox) view.findViewById(IdRes.firstColumnOption3);
            firstColumnOption4 = (CheckBox) view.findViewById(IdRes.firstColumnOption4);
            firstColumnOption5 = (CheckBox) view.findViewById(IdRes.firstColumnOption5);
            firstColumnOption6 = (CheckBox) view.findViewById(IdRes.firstColumnOption6);

            secondColumnOption1 = (CheckBox) view.findViewById(IdRes.secondColumnOption1);
            secondColumnOption2 = (CheckBox) view.findViewById(IdRes.secondColumnOption2);
            secondColumnOption3 = (CheckBox) view.findViewById(IdRes.secondColumnOption3);
            secondColumnOption4 = (CheckBox) view.findViewById(IdRes.secondColumnOption4);
            secondColumnOption5 = (CheckBox) view.findViewById(IdRes.secondColumnOption5);
            secondColumnOption6 = (CheckBox) view.findViewById(IdRes.secondColumnOption6);

            thirdColumnOption1 = (CheckBox) view.findViewById(IdRes.thirdColumnOption1);
            thirdColumnOption2 = (CheckBox) view.findViewById(IdRes.thirdColumnOption2);
            thirdColumnOption3 = (CheckBox) view.findViewById(IdRes.thirdColumnOption3);
            thirdColumnOption4 = (CheckBox) view.findViewById(IdRes.thirdColumnOption4);
            thirdColumnOption5 = (CheckBox) view.findViewById(IdRes.thirdColumnOption5);
            thirdColumnOption6 = (CheckBox) view.findViewById(IdRes.thirdColumnOption6);

            fourthColumnOption1 = (CheckBox) view.findViewById(IdRes.fourthColumnOption1);
            fourthColumnOption2 = (CheckBox) view.findViewById(IdRes.fourthColumnOption2);
            fourthColumnOption3 = (CheckBox) view.findViewById(IdRes.fourthColumnOption3);
            fourthColumnOption4 = (CheckBox) view.findViewById(IdRes.fourthColumnOption4);
            fourthColumnOption5 = (CheckBox) view.findViewById(IdRes.fourthColumnOption5);
            fourthColumnOption6 = (CheckBox) view.findViewById(IdRes.fourthColumnOption6);

            fifthRowOption1 = (CheckBox) view.findViewById(IdRes.fifthRowOption1);
            fifthRowOption2 = (CheckBox) view.findViewById(IdRes.fifthRowOption2);
            fifthRowOption3 = (CheckBox) view.findViewById(IdRes.fifthRowOption3);
            fifthRowOption4 = (CheckBox) view.findViewById(IdRes.fifthRowOption4);
            fifthRowOption5 = (CheckBox) view.findViewById(IdRes.fifthRowOption5);
            fifthRowOption6 = (CheckBox) view.findViewById(IdRes.fifthRowOption6);

            sixthRowOption1 = (CheckBox) view.findViewById(IdRes.sixthRowOption1);
            sixthRowOption2 = (CheckBox) view.findViewById(IdRes.sixthRowOption2);
            sixthRowOption3 = (CheckBox) view.findViewById(IdRes.sixthRowOption3);
            sixthRowOption4 = (CheckBox) view.findViewById(IdRes.sixthRowOption4);
            sixthRowOption5 = (CheckBox) view.findViewById(IdRes.sixthRowOption5);
            sixthRowOption6 = (CheckBox) view.findViewById(IdRes.sixthRowOption6);

            optionLabelOne = (TextView) view.findViewById(IdRes.optionLabelOne);
            optionLabelTwo = (TextView) view.findViewById(IdRes.optionLabelTwo);
            optionLabelThree = (TextView) view.findViewById(IdRes.optionLabelThree);
            optionLabelFour = (TextView) view.findViewById(IdRes.optionLabelFour);
            optionLabelFive = (TextView) view.findViewById(IdRes.optionLabelFive);
            optionLabelSix = (TextView) view.findViewById(IdRes.optionLabelSix);

            // n column A items keep matchRow1 up to the container before matchRow(n) and hide the
            // rest; for example 3 items hide matchRow3, matchRow4 and matchRow5. Six or more items
            // hide none.
            switch (columnA.length) {
                case 1:
                    firstRow.setVisibility(View.GONE);
                    secondRow.setVisibility(View.GONE);
                    thirdRow.setVisibility(View.GONE);
                    fourthRow.setVisibility(View.GONE);
                    fifthRow.setVisibility(View.GONE);
                    break;
                case 2:
                    secondRow.setVisibility(View.GONE);
                    thirdRow.setVisibility(View.GONE);
                    fourthRow.setVisibility(View.GONE);
                    fifthRow.setVisibility(View.GONE);
                    break;
                case 3:
                    thirdRow.setVisibility(View.GONE);
                    fourthRow.setVisibility(View.GONE);
                    fifthRow.setVisibility(View.GONE);
                    break;
                case 4:
                    fourthRow.setVisibility(View.GONE);
                    fifthRow.setVisibility(View.GONE);
                    break;
                case 5:
                    fifthRow.setVisibility(View.GONE);
                    break;
            }

            // Each case passes its own count, so this equals hideColumns(columnB.length) for 1 to
            // 5 choices; six or more leave every choice showing.
            switch (columnB.length) {
                case 1:
                    hideColumns(1);
                    break;
                case 2:
                    hideColumns(2);
                    break;
                case 3:
                    hideColumns(3);
                    break;
                case 4:
                    hideColumns(4);
                    break;
                case 5:
                    hideColumns(5);
                    break;
            }


            // The saved answer lists rows separated by commas and ticked choices within a row
            // separated by colons. Example: "1:3,2" ticks choices 1 and 3 in the first row and
            // choice 2 in the second. Trailing empty rows were already dropped by split, and a
            // part of only spaces matches no choice.
            if (!columnAandB[2].isEmpty()) {
                String[] columnA1B1 = columnAandB[2].split(",");
                if (columnA1B1.length > 0) {
                    for (int i = 0; i < columnA1B1.length; i++) {
                        // The row index selects the field group; a seventh part or beyond matches
                        // no case and is ignored.
                        switch (i) {
                            case 0:
                                String[] selectedValue = columnA1B1[0].split(":");
                                if (selectedValue.length > 0) {
                                    for (int j = 0; j < selectedValue.length; j++) {
                                        if (selectedValue[j].equals("1")) {
                                            firstColumnOption1.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("2")) {
                                            firstColumnOption2.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("3")) {
                                            firstColumnOption3.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("4")) {
                                            firstColumnOption4.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("5")) {
                                            firstColumnOption5.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("6")) {
                                            firstColumnOption6.setChecked(true);
                                        }
                                    }
                                }
                                break;
                            case 1:
                                selectedValue = columnA1B1[1].split(":");
                                if (selectedValue.length > 0) {
                                    for (int j = 0; j < selectedValue.length; j++) {
                                        if (selectedValue[j].equals("1")) {
                                            secondColumnOption1.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("2")) {
                                            secondColumnOption2.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("3")) {
                                            secondColumnOption3.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("4")) {
                                            secondColumnOption4.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("5")) {
                                            secondColumnOption5.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("6")) {
                                            secondColumnOption6.setChecked(true);
                                        }
                                    }
                                }
                                break;
                            case 2:
                                selectedValue = columnA1B1[2].split(":");
                                if (selectedValue.length > 0) {
                                    for (int j = 0; j < selectedValue.length; j++) {
                                        if (selectedValue[j].equals("1")) {
                                            thirdColumnOption1.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("2")) {
                                            thirdColumnOption2.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("3")) {
                                            thirdColumnOption3.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("4")) {
                                            thirdColumnOption4.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("5")) {
                                            thirdColumnOption5.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("6")) {
                                            thirdColumnOption6.setChecked(true);
                                        }
                                    }
                                }
                                break;
                            case 3:
                                selectedValue = columnA1B1[3].split(":");
                                if (selectedValue.length > 0) {
                                    for (int j = 0; j < selectedValue.length; j++) {
                                        if (selectedValue[j].equals("1")) {
                                            fourthColumnOption1.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("2")) {
                                            fourthColumnOption2.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("3")) {
                                            fourthColumnOption3.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("4")) {
                                            fourthColumnOption4.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("5")) {
                                            fourthColumnOption5.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("6")) {
                                            fourthColumnOption6.setChecked(true);
                                        }
                                    }
                                }
                                break;
                            case 4:
                                selectedValue = columnA1B1[4].split(":");
                                if (selectedValue.length > 0) {
                                    for (int j = 0; j < selectedValue.length; j++) {
                                        if (selectedValue[j].equals("1")) {
                                            fifthRowOption1.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("2")) {
                                            fifthRowOption2.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("3")) {
                                            fifthRowOption3.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("4")) {
                                            fifthRowOption4.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("5")) {
                                            fifthRowOption5.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("6")) {
                                            fifthRowOption6.setChecked(true);
                                        }
                                    }
                                }
                                break;
                            case 5:
                                selectedValue = columnA1B1[5].split(":");
                                if (selectedValue.length > 0) {
                                    for (int j = 0; j < selectedValue.length; j++) {
                                        if (selectedValue[j].equals("1")) {
                                            sixthRowOption1.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("2")) {
                                            sixthRowOption2.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("3")) {
                                            sixthRowOption3.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("4")) {
                                            sixthRowOption4.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("5")) {
                                            sixthRowOption5.setChecked(true);
                                        }
                                        if (selectedValue[j].equals("6")) {
                                            sixthRowOption6.setChecked(true);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }

            }

            final TextView tv1 = (TextView) view.findViewById(IdRes.dragHandle);
            // Gives the drag handle its icon text and the colour from ColorRes.dragHandleColor.
            AppUtils.setupTextView(context, tv1, "\u0133", getResources().getColor(ColorRes.dragHandleColor), View.VISIBLE, -1);
            Button btn_cancel = (Button) view.findViewById(IdRes.cancelButton);
            Button btn_save = (Button) view.findViewById(IdRes.saveButton);

            // nextButton only supplies the window to attach to; the popup is centred on screen.
            pw.showAtLocation(nextButton, Gravity.CENTER, 0, 0);

            // Moves the popup while the handle is dragged: on down it records where inside the
            // handle the finger landed, and on each move it places the popup so that point follows
            // the finger, shifted left by the popup's measured width. Example: a touch at (10, 20)
            // inside the handle moved to raw (500, 800) gives x 490 and y 780, and the popup goes
            // to 490 minus its width. Returning true keeps the whole gesture on the handle.
            tv1.setOnTouchListener(new View.OnTouchListener() {
                private int _xDelta = 0;
                private int _yDelta = 0;
                private int _xPos = 0;
                private int _yPos = 0;
                int x = -120, y = 100;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            _xDelta = (int) event.getX();
                            _yDelta = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_DOWN:
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            _xPos = (int) event.getRawX();
                            _yPos = (int) event.getRawY();
                            x = _xPos - _xDelta;
                            y = _yPos - _yDelta;
                            pw.update(x - view.getMeasuredWidth(), y, -1, -1, true);
                            break;
                    }
                    return true;
                }
            });

            btn_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });

            btn_save.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Builds the answer from the boxes that are both visible and ticked: choice
                    // numbers joined by colons within a row, rows joined by commas, always six
                    // positions. Example: row one ticks 1 and 3 and row two ticks 2, giving
                    // "1:3,2,,,,". If nothing is ticked the stored answer is empty instead of five
                    // commas.
                    String firstCheckBoxes = "";
                    String secondCheckBoxes = "";
                    String thirdCheckBoxes = "";
                    String fourthCheckBoxes = "";
                    String fifthCheckBoxes = "";
                    String sixthCheckBoxes = "";
                    String hitPoint = "";
                    String userAnswer = "";
                    boolean isChecked = false;
                    // A hidden box is skipped even if ticked, so choices beyond the column B count
                    // never enter the answer.
                    if (firstColumnOption1.getVisibility() == View.VISIBLE && firstColumnOption1.isChecked())
                        firstCheckBoxes += "1" + ":";
                    if (firstColumnOption2.getVisibility() == View.VISIBLE && firstColumnOption2.isChecked())
                        firstCheckBoxes += "2" + ":";
                    if (firstColumnOption3.getVisibility() == View.VISIBLE && firstColumnOption3.isChecked())
                        firstCheckBoxes += "3" + ":";
                    if (firstColumnOption4.getVisibility() == View.VISIBLE && firstColumnOption4.isChecked())
                        firstCheckBoxes += "4" + ":";
                    if (firstColumnOption5.getVisibility() == View.VISIBLE && firstColumnOption5.isChecked())
                        firstCheckBoxes += "5" + ":";
                    if (firstColumnOption6.getVisibility() == View.VISIBLE && firstColumnOption6.isChecked())
                        firstCheckBoxes += "6" + ":";
                    if (!firstCheckBoxes.isEmpty()) {
                        // Drops the colon after the last number, so "1:3:" becomes "1:3";
                        // isChecked records that at least one row has a tick.
                        firstCheckBoxes = firstCheckBoxes.trim().substring(0, firstCheckBoxes.trim().length() - 1);
                        isChecked = true;
                    }
                    // The comma is added even after an empty row so each row keeps its position;
                    // the sixth row gets none, which yields exactly five commas.
                    firstCheckBoxes = firstCheckBoxes + ",";
                    if (secondColumnOption1.getVisibility() == View.VISIBLE && secondColumnOption1.isChecked())
                        secondCheckBoxes += "1" + ":";
                    if (secondColumnOption2.getVisibility() == View.VISIBLE && secondColumnOption2.isChecked())
                        secondCheckBoxes += "2" + ":";
                    if (secondColumnOption3.getVisibility() == View.VISIBLE && secondColumnOption3.isChecked())
                        secondCheckBoxes += "3" + ":";
                    if (secondColumnOption4.getVisibility() == View.VISIBLE && secondColumnOption4.isChecked())
                        secondCheckBoxes += "4" + ":";
                    if (secondColumnOption5.getVisibility() == View.VISIBLE && secondColumnOption5.isChecked())
                        secondCheckBoxes += "5" + ":";
                    if (secondColumnOption6.getVisibility() == View.VISIBLE && secondColumnOption6.isChecked())
                        secondCheckBoxes += "6" + ":";
                    if (!secondCheckBoxes.isEmpty()) {
                        secondCheckBoxes = secondCheckBoxes.trim().substring(0, secondCheckBoxes.trim().length() - 1);
                        isChecked = true;
                    }
                    secondCheckBoxes = secondCheckBoxes + ",";
                    if (thirdColumnOption1.getVisibility() == View.VISIBLE && thirdColumnOption1.isChecked())
                        thirdCheckBoxes += "1" + ":";
                    if (thirdColumnOption2.getVisibility() == View.VISIBLE && thirdColumnOption2.isChecked())
                        thirdCheckBoxes += "2" + ":";
                    if (thirdColumnOption3.getVisibility() == View.VISIBLE && thirdColumnOption3.isChecked())
                        thirdCheckBoxes += "3" + ":";
                    if (thirdColumnOption4.getVisibility() == View.VISIBLE && thirdColumnOption4.isChecked())
                        thirdCheckBoxes += "4" + ":";
                    if (thirdColumnOption5.getVisibility() == View.VISIBLE && thirdColumnOption5.isChecked())
                        thirdCheckBoxes += "5" + ":";
                    if (thirdColumnOption6.getVisibility() == View.VISIBLE && thirdColumnOption6.isChecked())
                        thirdCheckBoxes += "6" + ":";
                    if (!thirdCheckBoxes.isEmpty()) {
                        thirdCheckBoxes = thirdCheckBoxes.trim().substring(0, thirdCheckBoxes.trim().length() - 1);
                        isChecked = true;
                    }
                    thirdCheckBoxes = thirdCheckBoxes + ",";
                    if (fourthColumnOption1.getVisibility() == View.VISIBLE && fourthColumnOption1.isChecked())
                        fourthCheckBoxes += "1" + ":";
                    if (fourthColumnOption2.getVisibility() == View.VISIBLE && fourthColumnOption2.isChecked())
                        fourthCheckBoxes += "2" + ":";
                    if (fourthColumnOption3.getVisibility() == View.VISIBLE && fourthColumnOption3.isChecked())
                        fourthCheckBoxes += "3" + ":";
                    if (fourthColumnOption4.getVisibility() == View.VISIBLE && fourthColumnOption4.isChecked())
                        fourthCheckBoxes += "4" + ":";
                    if (fourthColumnOption5.getVisibility() == View.VISIBLE && fourthColumnOption5.isChecked())
                        fourthCheckBoxes += "5" + ":";
                    if (fourthColumnOption6.getVisibility() == View.VISIBLE && fourthColumnOption6.isChecked())
                        fourthCheckBoxes += "6" + ":";
                    if (!fourthCheckBoxes.isEmpty()) {
                        fourthCheckBoxes = fourthCheckBoxes.trim().substring(0, fourthCheckBoxes.trim().length() - 1);
                        isChecked = true;
                    }
                    fourthCheckBoxes = fourthCheckBoxes + ",";
                    if (fifthRowOption1.getVisibility() == View.VISIBLE && fifthRowOption1.isChecked())
                        fifthCheckBoxes += "1" + ":";
                    if (fifthRowOption2.getVisibility() == View.VISIBLE && fifthRowOption2.isChecked())
                        fifthCheckBoxes += "2" + ":";
                    if (fifthRowOption3.getVisibility() == View.VISIBLE && fifthRowOption3.isChecked())
                        fifthCheckBoxes += "3" + ":";
                    if (fifthRowOption4.getVisibility() == View.VISIBLE && fifthRowOption4.isChecked())
                        fifthCheckBoxes += "4" + ":";
                    if (fifthRowOption5.getVisibility() == View.VISIBLE && fifthRowOption5.isChecked())
                        fifthCheckBoxes += "5" + ":";
                    if (fifthRowOption6.getVisibility() == View.VISIBLE && fifthRowOption6.isChecked())
                        fifthCheckBoxes += "6" + ":";
                    if (!fifthCheckBoxes.isEmpty()) {
                        fifthCheckBoxes = fifthCheckBoxes.trim().substring(0, fifthCheckBoxes.trim().length() - 1);
                        isChecked = true;
                    }
                    fifthCheckBoxes = fifthCheckBoxes + ",";
                    if (sixthRowOption1.getVisibility() == View.VISIBLE && sixthRowOption1.isChecked())
                        sixthCheckBoxes += "1" + ":";
                    if (sixthRowOption2.getVisibility() == View.VISIBLE && sixthRowOption2.isChecked())
                        sixthCheckBoxes += "2" + ":";
                    if (sixthRowOption3.getVisibility() == View.VISIBLE && sixthRowOption3.isChecked())
                        sixthCheckBoxes += "3" + ":";
                    if (sixthRowOption4.getVisibility() == View.VISIBLE && sixthRowOption4.isChecked())
                        sixthCheckBoxes += "4" + ":";
                    if (sixthRowOption5.getVisibility() == View.VISIBLE && sixthRowOption5.isChecked())
                        sixthCheckBoxes += "5" + ":";
                    if (sixthRowOption6.getVisibility() == View.VISIBLE && sixthRowOption6.isChecked())
                        sixthCheckBoxes += "6" + ":";
                    if (!sixthCheckBoxes.isEmpty()) {
                        sixthCheckBoxes = sixthCheckBoxes.trim().substring(0, sixthCheckBoxes.trim().length() - 1);
                        isChecked = true;
                    }

                    // hitPoint always carries the row skeleton, and it is used only when some box
                    // was ticked.
                    hitPoint = firstCheckBoxes + secondCheckBoxes + thirdCheckBoxes + fourthCheckBoxes + fifthCheckBoxes + sixthCheckBoxes;
                    hitPoint = hitPoint.trim();
                    if (isChecked)
                        userAnswer = hitPoint;

                    Log.d("ROBO_LOG", "Answer 2157");
                    // The answer is stored even when empty, which clears an earlier answer, and
                    // the question is still marked submitted.
                    ExamSession.getInstance().getQuestions().get(mPosition).setUserSelectedOption(userAnswer);
                    ExamSession.getInstance().getQuestions().get(mPosition).setSkip(false);
                    ExamSession.getInstance().getQuestions().get(mPosition).setSubmit(true);
                    // Here the log is written only when empty, so the first saved matching stays
                    // in it and later saves do not append.
                    if (TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(mPosition).getUserAnswerOptionOrder())) {
                        ExamSession.getInstance().getQuestions().get(mPosition).setUserAnswerOptionOrder(userAnswer);
                    }
                    // Reloading the page shows the new answer summary and its Change Columns
                    // button.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadQuestion(mPosition, true, nextButton);
                        }
                    });
                    // The popup closes right after the save, before the posted reload runs.
                    pw.dismiss();
                }
            });
                }
            });
        }

        @JavascriptInterface
        public void showOrderOption(final String optionValues) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            LayoutInflater layoutInflater
                    = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = layoutInflater.inflate(LayoutRes.orderOptionPopup, null);

            final PopupWindow pw = new PopupWindow(view,
                    (int) getResources().getDimension(DimenRes.popupWidth),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Trimming removes the trailing space of the first-attempt value, and each part is
            // trimmed again below, so " 2" and "2" become the same entry.
            String[] columnList = optionValues.trim().split(",");

            DynamicGridView mDynamicGridView = (DynamicGridView) view.findViewById(IdRes.dynamicGrid);
            mDynamicGridView.setWobbleInEditMode(false);
            ColorDrawable cd = new ColorDrawable();
            pw.setBackgroundDrawable(cd);
            pw.setOutsideTouchable(true);

            final TextView tv1 = (TextView) view.findViewById(IdRes.dragHandle);
            AppUtils.setupTextView(context, tv1, "\u0133", getResources().getColor(ColorRes.dragHandleColor), View.VISIBLE, -1);
            Button btn_cancel = (Button) view.findViewById(IdRes.cancelButton);
            Button btn_save = (Button) view.findViewById(IdRes.saveButton);
            final ArrayList<String> mOrderList = new ArrayList<String>();
            // The list starts in the order the button sent, so a saved order reopens as it was
            // saved.
            for (int i = 0; i < columnList.length; i++) {
                mOrderList.add(columnList[i].trim());
            }
            // The adapter is built over mOrderList, the list that the drag listener swaps and the
            // save handler reads.
            final TitleListAdapter gridViewAdapter = new TitleListAdapter(context, mOrderList, 1);
            mDynamicGridView.setAdapter(gridViewAdapter);

            int position = 0;
            mDynamicGridView.startEditMode(position);

            // Centred on screen; nextButton only provides the window to attach to.
            pw.showAtLocation(nextButton, Gravity.CENTER, 0, 0);

            // Same drag handling as the match-column popup: the popup follows the finger, offset
            // by the touch point in the handle and the popup's width.
            tv1.setOnTouchListener(new View.OnTouchListener() {
                private int _xDelta = 0;
                private int _yDelta = 0;
                private int _xPos = 0;
                private int _yPos = 0;
                int x = -120, y = 100;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            _xDelta = (int) event.getX();
                            _yDelta = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_DOWN:
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            _xPos = (int) event.getRawX();
                            _yPos = (int) event.getRawY();
                            x = _xPos - _xDelta;
                            y = _yPos - _yDelta;
                            pw.update(x - view.getMeasuredWidth(), y, -1, -1, true);
                            break;
                    }
                    return true;
                }
            });

            btn_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });

            btn_save.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Joins the current order with commas, so ["3", "1", "2"] becomes "3,1,2".
                    String selectedIds = "";
                    for (int i = 0, len = mOrderList.size(); i < len; i++) {
                        String item = mOrderList.get(i);
                        if (i == mOrderList.size() - 1)
                            selectedIds += item;
                        else
                            selectedIds += item + ",";
                    }
                    Log.d("ROBO_LOG", "Answer 1634");
                    // The trimmed order becomes the selected option, which orderHtml then shows
                    // under Your Order and puts on the Change Options button.
                    ExamSession.getInstance().getQuestions().get(mPosition).setUserSelectedOption(selectedIds.trim());
                    ExamSession.getInstance().getQuestions().get(mPosition).setSkip(false);
                    ExamSession.getInstance().getQuestions().get(mPosition).setSubmit(true);
                    // Each save appends, so saving "3,1,2" and then "2,1,3" leaves the log
                    // "3,1,2,2,1,3".
                    if (TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(mPosition).getUserAnswerOptionOrder())) {
                        ExamSession.getInstance().getQuestions().get(mPosition).setUserAnswerOptionOrder(selectedIds);
                    } else {
                        selectedIds = ExamSession.getInstance().getQuestions().get(mPosition).getUserAnswerOptionOrder() + "," + selectedIds;
                        ExamSession.getInstance().getQuestions().get(mPosition).setUserAnswerOptionOrder(selectedIds);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadQuestion(mPosition, true, nextButton);
                        }
                    });
                    pw.dismiss();
                }
            });

            mDynamicGridView
                    .setOnDragListener(new DynamicGridView.OnDragListener() {
                        @Override
                        public void onDragPositionsChanged(final int originalPosition,
                                               final int newPosition) {
                            // Each position change swaps the two entries so mOrderList matches the
                            // order on screen; the adapter is then told to redraw.
                            Collections.swap(mOrderList, originalPosition, newPosition);
                            gridViewAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onDragStarted(int originalPosition) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Replays a log of checkbox events to decide whether one option is ticked now; the last entry
     * for the option wins. An entry equal to the option or ending in C ticks it, one ending in U
     * unticks it, and others leave the state unchanged. Example: for "1C,2C,1U", option "1" gives
     * false and option "2" true; a null log gives false.
     */
    private boolean isOptionChecked(String selectedLog, String option) {
        boolean checked = false;
        if (selectedLog != null) {
            for (String entry : selectedLog.split(",")) {
                // Entries are trimmed, so spaces around the commas do not matter.
                String value = entry.trim();
                if (value.equals(option) || value.equals(option + "C")) {
                    checked = true;
                } else if (value.equals(option + "U")) {
                    checked = false;
                }
            }
        }
        return checked;
    }

    /**
     * Builds up to six checkboxes, one for each non-empty option, in div2 to div7 with letters A
     * to F; each sends its change to UpdateStudentSelection. A box starts ticked when
     * isOptionChecked finds it ticked in the selected option, which for this type holds the C/U
     * log. An empty option leaves a gap, so letters stay tied to option numbers: with option 3
     * empty, option 4 is still D.
     */
    private String multiOptionHtml(QuestionDetail t, String disabled) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(t.getOption1())) {
            String template = "<div id=\"div2\" style=\"display:none\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"checkbox\" id =\"r1\"  class=\"css-checkbox cb\" name=\"checkBoxName1\" value=\"1\" onchange=\"UpdateStudentSelection(this);\" " + disabled + ">";

            // The ticked variant differs only by the checked attribute; both carry the disabled
            // text, so a locked page keeps the tick visible but fixed.
            template = isOptionChecked(t.getUserSelectedOption(), "1") ? "<div id=\"div2\" style=\"display:none;\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"checkbox\" id =\"r1\" class=\"css-checkbox cb\" name=\"checkBoxName1\" value=\"1\" checked=\"checked\" onchange=\"UpdateStudentSelection(this);\" " + disabled + ">" : template;
            builder.append(template);
            // The letter and label close the div opened above, which is the element the script
            // fades in.
            template = "A." + "<label for =\"r1\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption1() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption2())) {
            String template = "<div id=\"div3\" style=\"display:none;\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"checkbox\" id =\"r2\" class=\"css-checkbox cb\" name=\"checkBoxName2\" value=\"2\" onchange=\"UpdateStudentSelection(this);\" " + disabled + ">";
            template = isOptionChecked(t.getUserSelectedOption(), "2") ? "<div id=\"div3\" style=\"display:none;\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"checkbox\" id =\"r2\" class=\"css-checkbox cb\" name=\"checkBoxName2\" value=\"2\" checked=\"checked\" onchange=\"UpdateStudentSelection(this);\" " + disabled + ">" : template;
            builder.append(template);
            template = "B." + "<label for =\"r2\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption2() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption3())) {
            String template = "<div id=\"div4\" style=\"display:none;\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"checkbox\"id =\"r3\" class=\"css-checkbox cb\" name=\"checkBoxName3\" value=\"3\" onchange=\"UpdateStudentSelection(this);\" " + disabled + ">";
            template = isOptionChecked(t.getUserSelectedOption(), "3") ? "<div id=\"div4\" style=\"display:none;\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"checkbox\" id =\"r3\" class=\"css-checkbox cb\" name=\"checkBoxName3\" value=\"3\" checked=\"checked\" onchange=\"UpdateStudentSelection(this);\" " + disabled + ">" : template;
            builder.append(template);
            template = "C." + "<label for =\"r3\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption3() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption4())) {
            String template = "<div id=\"div5\" style=\"display:none;\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"checkbox\"id =\"r4\" class=\"css-checkbox cb\" name=\"checkBoxName4\" value=\"4\" onchange=\"UpdateStudentSelection(this);\" " + disabled + ">";
            template = isOptionChecked(t.getUserSelectedOption(), "4") ? "<div id=\"div5\" style=\"display:none;\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"checkbox\" id =\"r4\" class=\"css-checkbox cb\" name=\"checkBoxName4\" value=\"4\" checked=\"checked\" onchange=\"UpdateStudentSelection(this);\" " + disabled + ">" : template;
            builder.append(template);
            template = "D." + "<label for =\"r4\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption4() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption5())) {
            String template = "<div id=\"div6\" style=\"display:none;\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"checkbox\"id =\"r5\" class=\"css-checkbox cb\" name=\"checkBoxName5\" value=\"5\" onchange=\"UpdateStudentSelection(this);\" " + disabled + ">";
            template = isOptionChecked(t.getUserSelectedOption(), "5") ? "<div id=\"div6\" style=\"display:none;\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"checkbox\" id =\"r5\" class=\"css-checkbox cb\" name=\"checkBoxName5\" value=\"5\" checked=\"checked\" onchange=\"UpdateStudentSelection(this);\" " + disabled + ">" : template;
            builder.append(template);
            template = "E." + "<label for =\"r5\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption5() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption6())) {
            String template = "<div id=\"div7\" style=\"display:none;\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"checkbox\"id =\"r6\" class=\"css-checkbox cb\" name=\"checkBoxName6\" value=\"6\" onchange=\"UpdateStudentSelection(this);\" " + disabled + ">";
            template = isOptionChecked(t.getUserSelectedOption(), "6") ? "<div id=\"div7\" style=\"display:none;\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"checkbox\" id =\"r6\" class=\"css-checkbox cb\" name=\"checkBoxName6\" value=\"6\" checked=\"checked\" onchange=\"UpdateStudentSelection(this);\" " + disabled + ">" : template;
            builder.append(template);
            template = "F." + "<label for =\"r6\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption6() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br><br>");
        }
        return builder.toString();
    }

    /**
     * Review markup for a multiple-choice question, with every box disabled. An option counts as
     * correct when getAnswerText contains its digit and as picked when getUserSelectedOption does;
     * correct options get the selectchk label class, and picked ones get the #eaa53c icon. A
     * picked option that is not correct is also shown ticked. getAnswerText must be non-null
     * whenever any option is present.
     */
    private String multiReviewHtml(QuestionDetail t) {
        // ycolor marks picked options with the #eaa53c icon; gcolor is the white icon used
        // otherwise.
        String ycolor = "<label class =\"icon-\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;color:#eaa53c\">" + "Y" + "</label>";
        String gcolor = "<label class =\"icon-\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;color:#ffffff\">" + "Y" + "</label>";
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(t.getOption1())) {
            String template = "<div id=\"div2\" style=\"display:none\">" + gcolor + "<input type=\"checkbox\" id =\"r1\"  class=\"css-checkbox cb\" name=\"checkboxName\" value=\"1\" disabled =\"disabled\">";
            String selected = "A." + "<label for =\"r1\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption1() + "</label>" + "</div>";

            // Correct option: the label is highlighted, and a pick here swaps in the #eaa53c icon
            // without the checked attribute.
            if (t.getAnswerText().contains("1")) {
                template = t.getUserSelectedOption() != null && t.getUserSelectedOption().contains("1") ? "<div id=\"div2\" style=\"display:none;\">" + ycolor + "<input type=\"checkbox\" id =\"r1\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"1\"  disabled =\"disabled\">" : template;
                selected = "A." + "<label for =\"r1\" class=\"css-label cb1 selectchk\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption1() + "</label>" + "</div>";
            } else {
                // Wrong option: no highlight, and a pick shows the #eaa53c icon with the box
                // ticked.
                template = t.getUserSelectedOption() != null && t.getUserSelectedOption().contains("1") ? "<div id=\"div2\" style=\"display:none;\">" + ycolor + "<input type=\"checkbox\" id =\"r1\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"1\"  disabled =\"disabled\" checked=\"checked\">" : template;
            }

            builder.append(template);
            builder.append(selected);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption2())) {
            String template = "<div id=\"div3\" style=\"display:none;\">" + gcolor + "<input type=\"checkbox\" id =\"r2\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"2\" disabled =\"disabled\">";
            String selected = "B." + "<label for =\"r2\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption2() + "</label>" + "</div>";

            if (t.getAnswerText().contains("2")) {
                template = t.getUserSelectedOption() != null && t.getUserSelectedOption().contains("2") ? "<div id=\"div3\" style=\"display:none;\">" + ycolor + "<input type=\"checkbox\" id =\"r2\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"2\"  disabled =\"disabled\">" : template;
                selected = "B." + "<label for =\"r2\" class=\"css-label cb1 selectchk\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption2() + "</label>" + "</div>";
            } else {
                template = t.getUserSelectedOption() != null && t.getUserSelectedOption().contains("2") ? "<div id=\"div3\" style=\"display:none;\">" + ycolor + "<input type=\"checkbox\" id =\"r2\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"2\"  disabled =\"disabled\" checked=\"checked\">" : template;
            }

            builder.append(template);
            builder.append(selected);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption3())) {
            String template = "<div id=\"div4\" style=\"display:none;\">" + gcolor + "<input type=\"checkbox\" id =\"r3\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"3\" disabled =\"disabled\">";
            String selected = "C." + "<label for =\"r3\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption3() + "</label>" + "</div>";

            if (t.getAnswerText().contains("3")) {
                template = t.getUserSelectedOption() != null && t.getUserSelectedOption().contains("3") ? "<div id=\"div4\" style=\"display:none;\">" + ycolor + "<input type=\"checkbox\" id =\"r3\" class=\"css-checkbox cb\" name=\"checkBoxName\" value=\"3\"  disabled =\"disabled\">" : template;
                selected = "C." + "<label for =\"r3\" class=\"css-label cb1 selectchk\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption3() + "</label>" + "</div>";
            } else {
                template = t.getUserSelectedOption() != null && t.getUserSelectedOption().contains("3") ? "<div id=\"div4\" style=\"display:none;\">" + ycolor + "<input type=\"checkbox\" id =\"r3\" class=\"css-checkbox cb\" name=\"checkBoxName\" value=\"3\"  disabled =\"disabled\" checked=\"checked\">" : template;
            }

            builder.append(template);
            builder.append(selected);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption4())) {
            String template = "<div id=\"div5\" style=\"display:none;\">" + gcolor + "<input type=\"checkbox\" id =\"r4\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"4\" disabled =\"disabled\">";
            String selected = "D." + "<label for =\"r4\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption4() + "</label>" + "</div>";

            if (t.getAnswerText().contains("4")) {
                template = t.getUserSelectedOption() != null && t.getUserSelectedOption().contains("4") ? "<div id=\"div5\" style=\"display:none;\">" + ycolor + "<input type=\"checkbox\" id =\"r4\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"4\"  disabled =\"disabled\">" : template;
                selected = "D." + "<label for =\"r4\" class=\"css-label cb1 selectchk\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption4() + "</label>" + "</div>";
            } else {
                template = t.getUserSelectedOption() != null && t.getUserSelectedOption().contains("4") ? "<div id=\"div5\" style=\"display:none;\">" + ycolor + "<input type=\"checkbox\" id =\"r4\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"4\"  disabled =\"disabled\" checked=\"checked\">" : template;
            }

            builder.append(template);
            builder.append(selected);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption5())) {
            String template = "<div id=\"div6\" style=\"display:none;\">" + gcolor + "<input type=\"checkbox\" id =\"r5\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"5\" disabled =\"disabled\">";
            String selected = "E." + "<label for =\"r5\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption5() + "</label>" + "</div>";

            if (t.getAnswerText().contains("5")) {
                template = t.getUserSelectedOption() != null && t.getUserSelectedOption().contains("5") ? "<div id=\"div6\" style=\"display:none;\">" + ycolor + "<input type=\"checkbox\" id =\"r5\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"5\"  disabled =\"disabled\">" : template;
                selected = "E." + "<label for =\"r5\" class=\"css-label cb1 selectchk\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption5() + "</label>" + "</div>";
            } else {
                template = t.getUserSelectedOption() != null && t.getUserSelectedOption().contains("5") ? "<div id=\"div6\" style=\"display:none;\">" + ycolor + "<input type=\"checkbox\" id =\"r5\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"5\"  disabled =\"disabled\" checked=\"checked\">" : template;
            }

            builder.append(template);
            builder.append(selected);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption6())) {
            String template = "<div id=\"div7\" style=\"display:none;\">" + gcolor + "<input type=\"checkbox\" id =\"r6\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"6\" disabled =\"disabled\">";
            String selected = "F." + "<label for =\"r6\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption6() + "</label>" + "</div>";

            if (t.getAnswerText().contains("6")) {
                template = t.getUserSelectedOption() != null && t.getUserSelectedOption().contains("6") ? "<div id=\"div7\" style=\"display:none;\">" + ycolor + "<input type=\"checkbox\" id =\"r6\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"6\"  disabled =\"disabled\">" : template;
                selected = "F." + "<label for =\"r6\" class=\"css-label cb1 selectchk\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption6() + "</label>" + "</div>";
            } else {
                template = t.getUserSelectedOption() != null && t.getUserSelectedOption().contains("6") ? "<div id=\"div7\" style=\"display:none;\">" + ycolor + "<input type=\"checkbox\" id =\"r6\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"6\"  disabled =\"disabled\" checked=\"checked\">" : template;
            }

            builder.append(template);
            builder.append(selected);
        }
        return builder.toString();
    }

    /**
     * Builds the true and false radios in div2 and div3, both in the radioName group so only one
     * can be on. True sends value "1" and False "0" through getUserOption; the radio whose value
     * equals the stored selection, ignoring case, starts checked.
     */
    private String booleanOptionHtml(QuestionDetail t, String disabled) {
        StringBuilder builder = new StringBuilder();
        String template = "<div id=\"div2\" style=\"display:none\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"radio\" id =\"r1\"  class=\"css-checkbox rb\" name=\"radioName\" value=\"1\" " + disabled + ">";
        template = t.getUserSelectedOption() != null && t.getUserSelectedOption().equalsIgnoreCase("1") ? "<div id=\"div2\" style=\"display:none;\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"radio\" id =\"r1\" class=\"css-checkbox rb\" name=\"radioName\" value=\"1\" checked=\"checked\"  " + disabled + ">" : template;
        builder.append(template);
        template = "<label for =\"r1\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + "True" + "</label>" + "</div>";
        builder.append(template);
        builder.append("<br>");

        // False is value "0", so a stored "0" checks this second radio.
        template = "<div id=\"div3\" style=\"display:none;\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"radio\" id =\"r2\" class=\"css-checkbox rb\" name=\"radioName\" value=\"0\" " + disabled + ">";
        template = t.getUserSelectedOption() != null && t.getUserSelectedOption().equalsIgnoreCase("0") ? "<div id=\"div3\" style=\"display:none;\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"radio\" id =\"r2\" class=\"css-checkbox rb\" name=\"radioName\" value=\"0\" checked=\"checked\"  " + disabled + ">" : template;
        builder.append(template);
        template = "<label for =\"r2\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + "False" + "</label>" + "</div>";
        builder.append(template);

        return builder.toString();
    }

    /**
     * Review of a true/false question: the stored selection "1" or "0" ticks its radio with the
     * #eaa53c icon, and an answer text of "true" or "false", in any letter case, adds the
     * selectrdo class to the correct label. Example: selection "0" and answer "True" ticks False
     * and highlights True.
     */
    private String booleanReviewHtml(QuestionDetail t) {
        String ycolor = "<label class =\"icon-\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;color:#eaa53c\">" + "Y" + "</label>";
        StringBuilder builder = new StringBuilder();
        String template = "<div id=\"div2\" style=\"display:none\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"radio\" id =\"r1\"  class=\"css-checkbox rb\" name=\"radioName\" value=\"1\" disabled =\"disabled\">";
        String selected = "<label for =\"r1\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + "True" + "</label>" + "</div>";

        template = t.getUserSelectedOption() != null && t.getUserSelectedOption().equalsIgnoreCase("1") ? "<div id=\"div2\" style=\"display:none;\">" + ycolor + "<input type=\"radio\" id =\"r1\" class=\"css-checkbox rb\" name=\"radioName\" value=\"1\"  disabled =\"disabled\" checked=\"checked\">" : template;
        // An answer text other than true or false highlights neither label.
        selected = t.getAnswerText().equalsIgnoreCase("true") ? "<label for =\"r1\" class=\"css-label cb0 selectrdo\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + "True" + "</label>" + "</div>" : selected;
        builder.append(template);
        builder.append(selected);
        builder.append("<br>");

        template = "<div id=\"div3\" style=\"display:none;\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<input type=\"radio\" id =\"r2\" class=\"css-checkbox rb\" name=\"radioName\" value=\"0\" disabled =\"disabled\">";
        selected = "<label for =\"r2\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + "False" + "</label>" + "</div>";

        template = t.getUserSelectedOption() != null && t.getUserSelectedOption().equalsIgnoreCase("0") ? "<div id=\"div3\" style=\"display:none;\">" + ycolor + "<input type=\"radio\" id =\"r2\" class=\"css-checkbox rb\" name=\"radioName\" value=\"0\"  disabled =\"disabled\" checked=\"checked\">" : template;
        selected = t.getAnswerText().equalsIgnoreCase("false") ? "<label for =\"r2\" class=\"css-label cb0 selectrdo\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + "False" + "</label>" + "</div>" : selected;
        builder.append(template);
        builder.append(selected);

        return builder.toString();
    }

    /**
     * Builds up to six radios in the radioName group for the non-empty options, values 1 to 6 in
     * div2 to div7 with letters A to F. The change handler bound in the page script sends the
     * checked value to getUserOption; the radio equal to the stored selection starts checked, so a
     * stored "3" checks r3.
     */
    private String singleOptionHtml(QuestionDetail t, String disabled) {
        // The icon size uses the same dp conversion as the option text.
        String gcolor = "<label class =\"icon-\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;color:#ffffff\">" + "Y" + "</label>";
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(t.getOption1())) {
            String template = "<div id=\"div2\" style=\"display:none\">" + gcolor + "<input type=\"radio\" id =\"r1\"  class=\"css-checkbox rb\" name=\"radioName\" value=\"1\" " + disabled + ">";
            template = t.getUserSelectedOption() != null && t.getUserSelectedOption().equalsIgnoreCase("1") ? "<div id=\"div2\" style=\"display:none;\">" + gcolor + "<input type=\"radio\" id =\"r1\" class=\"css-checkbox rb \" name=\"radioName\" value=\"1\" checked=\"checked\" " + disabled + ">" : template;
            builder.append(template);

            template = "A." + "<label for =\"r1\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption1() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br><br>");
        }

        // Options are checked independently, so an empty option 2 leaves no B and option 3 keeps
        // letter C.
        if (!TextUtils.isEmpty(t.getOption2())) {
            String template = "<div id=\"div3\" style=\"display:none;\">" + gcolor + "<input type=\"radio\" id =\"r2\" class=\"css-checkbox rb\" name=\"radioName\" value=\"2\"  " + disabled + ">";
            template = t.getUserSelectedOption() != null && t.getUserSelectedOption().equalsIgnoreCase("2") ? "<div id=\"div3\" style=\"display:none;\">" + gcolor + "<input type=\"radio\" id =\"r2\" class=\"css-checkbox rb\" name=\"radioName\" value=\"2\" checked=\"checked\"  " + disabled + ">" : template;
            builder.append(template);
            template = "B." + "<label for =\"r2\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption2() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption3())) {
            String template = "<div id=\"div4\" style=\"display:none;\">" + gcolor + "<input type=\"radio\"id =\"r3\" class=\"css-checkbox rb\" name=\"radioName\" value=\"3\"  " + disabled + ">";
            template = t.getUserSelectedOption() != null && t.getUserSelectedOption().equalsIgnoreCase("3") ? "<div id=\"div4\" style=\"display:none;\">" + gcolor + "<input type=\"radio\" id =\"r3\" class=\"css-checkbox rb\" name=\"radioName\" value=\"3\" checked=\"checked\" " + disabled + ">" : template;
            builder.append(template);
            template = "C." + "<label for =\"r3\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption3() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption4())) {
            String template = "<div id=\"div5\" style=\"display:none;\">" + gcolor + "<input type=\"radio\"id =\"r4\" class=\"css-checkbox rb\" name=\"radioName\" value=\"4\"  " + disabled + ">";
            template = t.getUserSelectedOption() != null && t.getUserSelectedOption().equalsIgnoreCase("4") ? "<div id=\"div5\" style=\"display:none;\">" + gcolor + "<input type=\"radio\" id =\"r4\" class=\"css-checkbox rb\" name=\"radioName\" value=\"4\" checked=\"checked\" " + disabled + ">" : template;
            builder.append(template);
            template = "D." + "<label for =\"r4\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption4() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption5())) {
            String template = "<div id=\"div6\" style=\"display:none;\">" + gcolor + "<input type=\"radio\"id =\"r5\" class=\"css-checkbox rb\" name=\"radioName\" value=\"5\" " + disabled + ">";
            template = t.getUserSelectedOption() != null && t.getUserSelectedOption().equalsIgnoreCase("5") ? "<div id=\"div6\" style=\"display:none;\">" + gcolor + "<input type=\"radio\" id =\"r5\" class=\"css-checkbox rb\" name=\"radioName\" value=\"5\" checked=\"checked\" " + disabled + ">" : template;
            builder.append(template);

            template = "E." + "<label for =\"r5\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption5() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption6())) {
            String template = "<div id=\"div7\" style=\"display:none;\">" + gcolor + "<input type=\"radio\"id =\"r6\" class=\"css-checkbox rb\" name=\"radioName\" value=\"6\" " + disabled + ">";
            template = t.getUserSelectedOption() != null && t.getUserSelectedOption().equalsIgnoreCase("6") ? "<div id=\"div7\" style=\"display:none;\">" + gcolor + "<input type=\"radio\" id =\"r6\" class=\"css-checkbox rb\" name=\"radioName\" value=\"6\" checked=\"checked\" " + disabled + ">" : template;
            builder.append(template);
            template = "F." + "<label for =\"r6\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption6() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br><br>");
        }
        return builder.toString();
    }

    /**
     * Review of a single-choice question: the picked radio is ticked with the #eaa53c icon, and
     * the option whose number equals getAnswerText gets the selectrdo label class. Example: answer
     * "3" and selection "2" ticks B and highlights C. getAnswerText is parsed as a number once for
     * each present option, so it must be a plain number such as "3" whenever options exist.
     */
    private String singleReviewHtml(QuestionDetail t) {
        String ycolor = "<label class =\"icon-\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;color:#eaa53c\">" + "Y" + "</label>";
        String gcolor = "<label class =\"icon-\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;color:#ffffff\">" + "Y" + "</label>";
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(t.getOption1())) {
            String template = "<div id=\"div2\" style=\"display:none\">" + gcolor + "<input type=\"radio\" id =\"r1\"  class=\"css-checkbox rb\" name=\"radioName\" value=\"1\" disabled =\"disabled\">";
            String selected = "A." + "<label for =\"r1\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption1() + "</label>" + "</div>";

            // Only the pick changes the icon and the tick; the correct option is marked through
            // its label alone.
            template = t.getUserSelectedOption() != null && t.getUserSelectedOption().equalsIgnoreCase("1") ? "<div id=\"div2\" style=\"display:none;\">" + ycolor + "<input type=\"radio\" id =\"r1\" class=\"css-checkbox rb\" name=\"radioName\" value=\"1\"  disabled =\"disabled\" checked=\"checked\">" : template;
            selected = Float.parseFloat(t.getAnswerText()) == 1 ? "A." + "<label for =\"r1\" class=\"css-label cb0 selectrdo\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption1() + "</label>" + "</div>" : selected;
            builder.append(template);
            builder.append(selected);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption2())) {
            String template = "<div id=\"div3\" style=\"display:none;\">" + gcolor + "<input type=\"radio\" id =\"r2\" class=\"css-checkbox rb\" name=\"radioName\" value=\"2\" disabled =\"disabled\">";
            String selected = "B." + "<label for =\"r2\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption2() + "</label>" + "</div>";

            template = t.getUserSelectedOption() != null && t.getUserSelectedOption().equalsIgnoreCase("2") ? "<div id=\"div3\" style=\"display:none;\">" + ycolor + "<input type=\"radio\" id =\"r2\" class=\"css-checkbox rb\" name=\"radioName\" value=\"2\"  disabled =\"disabled\" checked=\"checked\">" : template;
            selected = Integer.parseInt(t.getAnswerText()) == 2 ? "B." + "<label for =\"r2\" class=\"css-label cb0 selectrdo\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption2() + "</label>" + "</div>" : selected;
            builder.append(template);
            builder.append(selected);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption3())) {
            String template = "<div id=\"div4\" style=\"display:none;\">" + gcolor + "<input type=\"radio\" id =\"r3\" class=\"css-checkbox rb\" name=\"radioName\" value=\"3\" disabled =\"disabled\">";
            String selected = "C." + "<label for =\"r3\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption3() + "</label>" + "</div>";

            template = t.getUserSelectedOption() != null && t.getUserSelectedOption().equalsIgnoreCase("3") ? "<div id=\"div4\" style=\"display:none;\">" + ycolor + "<input type=\"radio\" id =\"r3\" class=\"css-checkbox rb\" name=\"radioName\" value=\"3\"  disabled =\"disabled\" checked=\"checked\">" : template;
            selected = Integer.parseInt(t.getAnswerText()) == 3 ? "C." + "<label for =\"r3\" class=\"css-label cb0 selectrdo\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption3() + "</label>" + "</div>" : selected;
            builder.append(template);
            builder.append(selected);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption4())) {
            String template = "<div id=\"div5\" style=\"display:none;\">" + gcolor + "<input type=\"radio\" id =\"r4\" class=\"css-checkbox rb\" name=\"radioName\" value=\"4\" disabled =\"disabled\">";
            String selected = "D." + "<label for =\"r4\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption4() + "</label>" + "</div>";

            template = t.getUserSelectedOption() != null && t.getUserSelectedOption().equalsIgnoreCase("4") ? "<div id=\"div5\" style=\"display:none;\">" + ycolor + "<input type=\"radio\" id =\"r4\" class=\"css-checkbox rb\" name=\"radioName\" value=\"4\"  disabled =\"disabled\" checked=\"checked\">" : template;
            selected = Integer.parseInt(t.getAnswerText()) == 4 ? "D." + "<label for =\"r4\" class=\"css-label cb0 selectrdo\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption4() + "</label>" + "</div>" : selected;
            builder.append(template);
            builder.append(selected);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption5())) {
            String template = "<div id=\"div6\" style=\"display:none;\">" + gcolor + "<input type=\"radio\" id =\"r5\" class=\"css-checkbox rb\" name=\"radioName\" value=\"5\" disabled =\"disabled\">";
            String selected = "E." + "<label for =\"r5\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption5() + "</label>" + "</div>";

            template = t.getUserSelectedOption() != null && t.getUserSelectedOption().equalsIgnoreCase("5") ? "<div id=\"div6\" style=\"display:none;\">" + ycolor + "<input type=\"radio\" id =\"r5\" class=\"css-checkbox rb\" name=\"radioName\" value=\"5\"  disabled =\"disabled\" checked=\"checked\">" : template;
            selected = Integer.parseInt(t.getAnswerText()) == 5 ? "E." + "<label for =\"r5\" class=\"css-label cb0 selectrdo\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption5() + "</label>" + "</div>" : selected;
            builder.append(template);
            builder.append(selected);
            builder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(t.getOption6())) {
            String template = "<div id=\"div7\" style=\"display:none;\">" + gcolor + "<input type=\"radio\" id =\"r6\" class=\"css-checkbox rb\" name=\"radioName\" value=\"6\" disabled =\"disabled\">";
            String selected = "F." + "<label for =\"r6\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption6() + "</label>" + "</div>";

            template = t.getUserSelectedOption() != null && t.getUserSelectedOption().equalsIgnoreCase("6") ? "<div id=\"div7\" style=\"display:none;\">" + ycolor + "<input type=\"radio\" id =\"r6\" class=\"css-checkbox rb\" name=\"radioName\" value=\"6\"  disabled =\"disabled\" checked=\"checked\">" : template;
            selected = Integer.parseInt(t.getAnswerText()) == 6 ? "F." + "<label for =\"r6\" class=\"css-label cb0 selectrdo\" style =\"vertical-align:top;font-size:" + getResources().getDimension(DimenRes.optionTextSize) / getResources().getDisplayMetrics().density + "px;width:75%\">" + t.getOption6() + "</label>" + "</div>" : selected;
            builder.append(template);
            builder.append(selected);
        }
        return builder.toString();
    }

    /**
     * Review of an order question: lists the non-empty options numbered 1 to 6, then div8 with the
     * stored order, HTML-encoded, or Skipped when nothing was saved. Example: a saved order
     * "3,1,2" is shown as written beneath the option list.
     */
    private String orderReviewHtml(QuestionDetail t) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(t.getOption1())) {
            String template = " <div id=\"div2\" style=\"display:none\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<label for =\"r1\" style =\"vertical-align:top;font-size:20px;width:75%\">" + "1.  ---  " + t.getOption1() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br>");
        }

        if (!TextUtils.isEmpty(t.getOption2())) {
            String template = "<div id=\"div3\" style=\"display:none\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<label for =\"r2\" style =\"vertical-align:top;font-size:20px;width:75%\">" + "2.  ---  " + t.getOption2() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br>");
        }

        if (!TextUtils.isEmpty(t.getOption3())) {
            String template = "<div id=\"div4\" style=\"display:none\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<label for =\"r3\" style =\"vertical-align:top;font-size:20px;width:75%\">" + "3. ---  " + t.getOption3() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br>");
        }

        if (!TextUtils.isEmpty(t.getOption4())) {
            String template = "<div id=\"div5\" style=\"display:none\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<label for =\"r4\"  style =\"vertical-align:top;font-size:20px;width:75%\">" + "4. ---  " + t.getOption4() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br>");
        }

        if (!TextUtils.isEmpty(t.getOption5())) {
            String template = "<div id=\"div6\" style=\"display:none\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<label for =\"r5\"  style =\"vertical-align:top;font-size:20px;width:75%\">" + "5. ---  " + t.getOption5() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br>");
        }

        if (!TextUtils.isEmpty(t.getOption6())) {
            String template = "<div id=\"div7\" style=\"display:none\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<label for =\"r6\" style =\"vertical-align:top;font-size:20px;width:75%\">" + "6.  ---  " + t.getOption6() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br>");
        }

        // div8 has no display:none, so the summary shows at once while the options fade in.
        String selected = "<div id=\"div8\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#eaa53c\">" + "Y" + "</label>" + "<label for=\"ans\"> Skipped</label>" + "</div>";
        selected = !TextUtils.isEmpty(t.getUserSelectedOption()) ? "<div id=\"div8\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#eaa53c\">" + "Y" + "</label>" + "<label for=\"ans\"> " + TextUtils.htmlEncode(t.getUserSelectedOption()) + "</label>" + "</div>" : selected;
        builder.append(selected);

        return builder.toString();
    }

    /**
     * Answerable order question: lists the non-empty options and collects their numbers, which
     * become the value of the Arrange Options button passed to showOrderOption. With a saved order
     * it shows Your Order and a Change Options button carrying that order instead. Example:
     * options 1, 2 and 4 present give "1,2,4," and the button value "1,2,4 ".
     */
    private String orderHtml(QuestionDetail t, String disabled) {
        StringBuilder builder = new StringBuilder();
        String option = "";
        if (!TextUtils.isEmpty(t.getOption1())) {
            builder.append(" <div id=\"div2\" style=\"display:none\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<label for =\"r1\" style =\"vertical-align:top;font-size:20px;width:75%\">" + "1.  ---  " + t.getOption1() + "</label>" + "</div>");
            builder.append("<br>");
            // Each present option adds its number and a comma; the last comma is cut when the
            // button is built.
            option += "1,";
        }

        if (!TextUtils.isEmpty(t.getOption2())) {
            String template = "<div id=\"div3\" style=\"display:none\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<label for =\"r2\" style =\"vertical-align:top;font-size:20px;width:75%\">" + "2.  ---  " + t.getOption2() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br>");
            option += "2,";
        }

        if (!TextUtils.isEmpty(t.getOption3())) {
            String template = "<div id=\"div4\" style=\"display:none\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<label for =\"r3\" style =\"vertical-align:top;font-size:20px;width:75%\">" + "3. ---  " + t.getOption3() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br>");
            option += "3,";
        }

        if (!TextUtils.isEmpty(t.getOption4())) {
            String template = "<div id=\"div5\" style=\"display:none\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<label for =\"r4\"  style =\"vertical-align:top;font-size:20px;width:75%\">" + "4. ---  " + t.getOption4() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br>");
            option += "4,";
        }

        if (!TextUtils.isEmpty(t.getOption5())) {
            String template = "<div id=\"div6\" style=\"display:none\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<label for =\"r5\"  style =\"vertical-align:top;font-size:20px;width:75%\">" + "5. ---  " + t.getOption5() + "</label>" + "</div>";
            builder.append(template);
            builder.append("<br>");
            option += "5,";
        }

        if (!TextUtils.isEmpty(t.getOption6())) {
            String template = "<div id=\"div7\" style=\"display:none\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<label for =\"r6\" style =\"vertical-align:top;font-size:20px;width:75%\">" + "6.  ---  " + t.getOption6() + "</label>" + "</div>";
            builder.append(template);
            option += "6,";
        }

        // The substring needs at least one present option, because this first assignment is
        // evaluated even when the saved-order variant is chosen next.
        String selected = "<br><div id=\"div8\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<button " + disabled + "  class=\"css-submit\" type='button' value=\"" + option.substring(0, option.length() - 1) + " \" onclick=\"showOrderoption(this);\">Arrange Options</button>";
        // The saved order is HTML-encoded in both the label and the button value; the browser
        // decodes the attribute, so showOrderOption receives the plain "3,1,2".
        selected = !TextUtils.isEmpty(t.getUserSelectedOption()) ? "<br><div id=\"div9\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<label style=\"font-weight:bold\"> Your Order: </label><label for=\"ans\">" + TextUtils.htmlEncode(t.getUserSelectedOption()) + "</label>" + "<br>" + "<div id=\"div8\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<button " + disabled + " class=\"css-submit\" type='button'  value=\"" + TextUtils.htmlEncode(t.getUserSelectedOption()) + "\" onclick=\"showOrderoption(this);\">Change Options</button>" : selected;
        builder.append(selected);

        return builder.toString();
    }

    /**
     * Review of a match question. Column A comes from MatchA, a JSON object whose
     * Options.OptionItems entries carry a Value; column B comes from MatchB in the same form or,
     * when that is not a JSON object with Options, as a comma-separated list. One row is written
     * for each column B entry, with the column A item of the same index where there is one, and
     * the stored answer summary or Skipped follows.
     */
    private String matchReviewHtml(QuestionDetail t) {
        StringBuilder builder = new StringBuilder();
        String option = "";
        String answer = "";
        if (!t.getMatchA().isEmpty()) {

            try {
                // A MatchA that is not this JSON shape throws and lands in the outer catch, which
                // writes no rows but still leaves the summary below.
                JSONArray columnA = new JSONObject(t.getMatchA()).getJSONObject("Options").getJSONArray("OptionItems");
                try {
                    JSONObject match = new JSONObject(t.getMatchB());
                    // A JSON object without Options falls to the plain list, which splits the JSON
                    // text itself on commas.
                    if (match.has("Options")) {

                        JSONArray columnB = new JSONObject(t.getMatchB()).getJSONObject("Options").getJSONArray("OptionItems");

                        int index = 0;

                        for (index = 0; index < columnB.length(); index++) {
                            answer += (AppUtils.numberToLetterP(index + 1)) + ",";
                            String template = "";
                            // Rows past the end of column A leave the first two cells empty; 3
                            // column A items and 4 column B items give an empty left side on the
                            // fourth row.
                            if (index < columnA.length()) {
                                option += (AppUtils.numberToLetterA(index + 1)) + ",";
                                String aText = columnA.getJSONObject(index).getString("Value");
                                template = "<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r1\" style =\"vertical-align:top;font-size:20px\">" + (AppUtils.numberToLetterA(index + 1)) + ". " + aText + "</label></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r2\" style =\"vertical-align:top;font-size:20px\"> ----- </label></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (AppUtils.numberToLetterP(index + 1)) + ". " + columnB.getJSONObject(index).getString("Value") + "</label></div>" + "</div>";
                            } else {
                                template = "<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (AppUtils.numberToLetterP(index + 1)) + ". " + columnB.getJSONObject(index).getString("Value") + "</label></div>" + "</div>";
                            }

                            builder.append(template);
                        }
                    } else {
                        String[] matchListB = t.getMatchB().split(",");

                        int index = 0;
                        for (index = 0; index < matchListB.length; index++) {
                            answer += (AppUtils.numberToLetterP(index + 1)) + ",";
                            String template = "";
                            if (index < columnA.length()) {
                                option += (AppUtils.numberToLetterA(index + 1)) + ",";
                                String aText = columnA.getJSONObject(index).getString("Value");
                                template = "<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r1\" style =\"vertical-align:top;font-size:20px\">" + (AppUtils.numberToLetterA(index + 1)) + ". " + aText + "</label></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r2\" style =\"vertical-align:top;font-size:20px\"> ----- </label></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (AppUtils.numberToLetterP(index + 1)) + ". " + matchListB[index] + "</label></div>" + "</div>";
                            } else {
                                template = "<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (AppUtils.numberToLetterP(index + 1)) + ". " + matchListB[index] + "</label></div>" + "</div>";
                            }
                            builder.append(template);
                        }
                    }
                } catch (Exception je) {
                    je.printStackTrace();
                    String[] matchListB = t.getMatchB().split(",");

                    int index = 0;
                    for (index = 0; index < matchListB.length; index++) {
                        answer += (AppUtils.numberToLetterP(index + 1)) + ",";
                        String template = "";
                        if (index < columnA.length()) {
                            option += (AppUtils.numberToLetterA(index + 1)) + ",";
                            String aText = columnA.getJSONObject(index).getString("Value");
                            template = "<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r1\" style =\"vertical-align:top;font-size:20px\">" + (AppUtils.numberToLetterA(index + 1)) + ". " + aText + "</label></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r2\" style =\"vertical-align:top;font-size:20px\"> ----- </label></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (AppUtils.numberToLetterP(index + 1)) + ". " + matchListB[index] + "</label></div>" + "</div>";
                        } else {
                            template = "<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (AppUtils.numberToLetterP(index + 1)) + ". " + matchListB[index] + "</label></div>" + "</div>";
                        }
                        builder.append(template);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The summary is added whenever MatchA is non-empty, even if parsing it failed above.
        if (!t.getMatchA().isEmpty()) {

            String template = "<div id=\"div3\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#eaa53c\">" + "Y" + "</label>" + "<label for=\"ans\"> Skipped</label>" + "</div>";

            // Summary example: a stored "1:3,2" yields "1,3" for the first column A item and "2"
            // for the second; after the trailing " ; " is cut, the digits 1 to 6 are replaced by P
            // to U, giving "P,R" and "Q".
            if (!TextUtils.isEmpty(t.getUserSelectedOption())) {
                // split drops trailing empty rows, so "1:3,2,,,," gives two parts; empty parts
                // inside are skipped below.
                String[] userSelected = t.getUserSelectedOption().split(",");
                String userAnswer = " ";
                for (int i = 0; i < userSelected.length; i++) {
                    if (!userSelected[i].isEmpty())
                        userAnswer += (AppUtils.numberToLetterA(i + 1)) + "->" + userSelected[i].replace(":", ",") + " ; ";
                }
                // The substring is evaluated only when the summary has text, so an answer whose
                // rows are all empty keeps Skipped.
                template = !userAnswer.trim().isEmpty() ? "<div id=\"div3\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#eaa53c\">" + "Y" + "</label>" + "<label for=\"ans\"> " + TextUtils.htmlEncode(userAnswer.substring(0, userAnswer.length() - 3).replace("1", "P").replace("2", "Q").replace("3", "R").replace("4", "S").replace("5", "T").replace("6", "U")) + "</label>" + "</div>" : template;

            }
            builder.append("<br>");
            builder.append(template);
            builder.append("<br>");
            builder.append("<br>");
        }
        return builder.toString();
    }

    /**
     * Answerable match question: writes the same row table as matchReviewHtml, then an Arrange
     * Columns button, or a Your Answer summary with a Change Columns button once an answer is
     * saved. The button value joins the column A letters, the column B letters and the saved
     * answer with apostrophes; showMatchColumn splits it to size the popup and restore ticks.
     * Example: 3 items in column A and 4 in column B give 3 letters, 4 letters and the saved
     * answer.
     */
    private String matchColumnHtml(QuestionDetail t, String disabled) {
        StringBuilder builder = new StringBuilder();
        String option = "";
        String answer = "";
        if (!t.getMatchA().isEmpty()) {

            try {
                JSONArray columnA = new JSONObject(t.getMatchA()).getJSONObject("Options").getJSONArray("OptionItems");
                // Set when MatchB must be read as a plain comma-separated list, either because it
                // is a JSON object without Options or because it is not JSON at all.
                boolean plainList = false;
                try {
                    JSONObject match = new JSONObject(t.getMatchB());
                    if (match.has("Options")) {

                        JSONArray columnB = new JSONObject(t.getMatchB()).getJSONObject("Options").getJSONArray("OptionItems");

                        int index = 0;

                        for (index = 0; index < columnB.length(); index++) {
                            // answer gets one letter per column B entry and option one per row
                            // that also has a column A item, so column A items beyond the column B
                            // count never appear.
                            answer += (AppUtils.numberToLetterP(index + 1)) + ",";
                            String template = "";
                            if (index < columnA.length()) {
                                option += (AppUtils.numberToLetterA(index + 1)) + ",";
                                String aText = columnA.getJSONObject(index).getString("Value");
                                template = "<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r1\" style =\"vertical-align:top;font-size:20px\">" + (AppUtils.numberToLetterA(index + 1)) + ". " + aText + "</label></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r2\" style =\"vertical-align:top;font-size:20px\"> ----- </label></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (AppUtils.numberToLetterP(index + 1)) + ". " + columnB.getJSONObject(index).getString("Value") + "</label></div>" + "</div>";
                            } else {
                                template = "<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (AppUtils.numberToLetterP(index + 1)) + ". " + columnB.getJSONObject(index).getString("Value") + "</label></div>" + "</div>";
                            }

                            builder.append(template);
                        }
                    } else {
                        plainList = true;
                    }
                } catch (Exception je) {
                    je.printStackTrace();
                    // A MatchB that is no JSON object is read as the plain comma-separated list.
                    plainList = true;
                }
                // The plain-list rows are written here once for both fallback cases.
                if (plainList) {
                    String[] matchListB = t.getMatchB().split(",");

                    int index = 0;
                    for (index = 0; index < matchListB.length; index++) {
                        answer += (AppUtils.numberToLetterP(index + 1)) + ",";
                        String template = "";
                        if (index < columnA.length()) {
                            option += (AppUtils.numberToLetterA(index + 1)) + ",";
                            String aText = columnA.getJSONObject(index).getString("Value");
                            template = "<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r1\" style =\"vertical-align:top;font-size:20px\">" + (AppUtils.numberToLetterA(index + 1)) + ". " + aText + "</label></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r2\" style =\"vertical-align:top;font-size:20px\"> ----- </label></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (AppUtils.numberToLetterP(index + 1)) + ". " + matchListB[index] + "</label></div>" + "</div>";
                        } else {
                            template = "<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"></div>" + "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\"><label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (AppUtils.numberToLetterP(index + 1)) + ". " + matchListB[index] + "</label></div>" + "</div>";
                        }
                        builder.append(template);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!t.getMatchA().isEmpty()) {
            // Both option and answer must be non-empty, since the last comma of each is cut with
            // substring; that holds once MatchA and MatchB yield at least one row. The trimmed
            // value is HTML-encoded, which the browser undoes before the script reads it, and the
            // space added after it keeps a third part present when no answer is saved, because
            // split drops trailing empty parts.
            String selected = "<br><div id=\"div8\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<button " + disabled + "  class=\"css-submit\" type='button' value=\"" + TextUtils.htmlEncode((option.substring(0, option.length() - 1) + "'" + answer.substring(0, answer.length() - 1) + "'" + (t.getUserSelectedOption() == null ? "" : t.getUserSelectedOption())).trim()) + " \" onclick=\"showMatchColumn(this);\">Arrange Columns</button>";
            // getUserAnswer builds the summary, and the same three-part value goes on the Change
            // Columns button, here without the trailing space because the saved answer already
            // fills the third part.
            selected = !TextUtils.isEmpty(t.getUserSelectedOption()) ? "<br><div id=\"div9\" " + disabled + ">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<label style=\"font-weight:bold\"> Your Answer: </label><label for=\"ans\">" + TextUtils.htmlEncode(getUserAnswer(t)) + "</label>" + "<br><br>" + "<div id=\"div8\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>" + "<button " + disabled + "  class=\"css-submit\" type='button'  value=\"" + TextUtils.htmlEncode((option.substring(0, option.length() - 1) + "'" + answer.substring(0, answer.length() - 1) + "'" + (t.getUserSelectedOption() == null ? "" : t.getUserSelectedOption())).trim()) + "\" onclick=\"showMatchColumn(this);\">Change Columns</button>" : selected;
            builder.append(selected);
        }

        return builder.toString();
    }

    /**
     * Turns a stored match answer into the text shown after Your Answer. Rows are comma-separated;
     * each non-empty row becomes the letter of its column A item, an arrow and its choices with
     * colons replaced by commas, followed by " ; ". The final " ; " is cut and the digits 1 to 6
     * become P to U. Example: "2,1:3" gives "Q" for the first row and "P,R" for the second. At
     * least one row must be non-empty, or the substring fails.
     */
    private String getUserAnswer(QuestionDetail t1) {
        String[] userAnswer = t1.getUserSelectedOption().split(",");
        String useranswer = " ";
        for (int i = 0; i < userAnswer.length; i++) {
            if (!userAnswer[i].isEmpty())
                useranswer += (AppUtils.numberToLetterA(i + 1)) + "->" + userAnswer[i].replace(":", ",") + " ; ";
        }
        return useranswer.substring(0, useranswer.length() - 3).replace("1", "P").replace("2", "Q").replace("3", "R").replace("4", "S").replace("5", "T").replace("6", "U");
    }

    /**
     * Answerable fill-in question: a Your Answer button that opens showFIBPopup with an empty
     * value or, once an answer is saved, the encoded answer in div3 and a Change Answer button
     * that passes it to the popup for editing. Both divs start hidden and appear through the page
     * script's fades.
     */
    private String fibHtml(QuestionDetail t, String disabled) {
        StringBuilder builder = new StringBuilder();
        String ycolor = "";
        if (!TextUtils.isEmpty(ycolor)) {
            ycolor = "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">" + "Y" + "</label>";
        }
        String selected = "<div id=\"div2\" style=\"display:none\">" + ycolor + "<button class=\"css-submit\" type='button' value=\"" + "\"" + "\" onclick=\"showFIBOption(this);\" " + disabled + ">Your Answer</button>";
        // The saved answer is HTML-encoded in the label and in the button value; the browser
        // decodes the attribute, so the dialog receives the text as it was typed.
        selected = !TextUtils.isEmpty(t.getUserSelectedOption()) ? "<div id=\"div3\" style=\"display:none\">" + ycolor + "<label style=\"font-weight:bold\"> Your Answer: </label><label for=\"ans\">" + TextUtils.htmlEncode(t.getUserSelectedOption()) + "</label>" + "<br>" + "<div id=\"div2\" style=\"display:none\">" + ycolor + "<button " + disabled + " class=\"css-submit\" type='button'  value=\"" + TextUtils.htmlEncode(t.getUserSelectedOption()) + "\" onclick=\"showFIBOption(this);\">Change Answer</button>" : selected;
        builder.append(selected);
        return builder.toString();
    }

    /**
     * Review of a fill-in question: the saved answer, HTML-encoded, with the #eaa53c icon, or
     * Skipped when there is none; div3 is not hidden, so it shows without waiting for a fade.
     */
    private String fibReviewHtml(QuestionDetail t) {
        StringBuilder builder = new StringBuilder();
        String selected = "<div id=\"div3\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#eaa53c\">" + "Y" + "</label>" + "<label for=\"ans\"> Skipped</label>" + "</div>";
        selected = !TextUtils.isEmpty(t.getUserSelectedOption()) ? "<div id=\"div3\">" + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#eaa53c\">" + "Y" + "</label>" + "<label for=\"ans\"> " + TextUtils.htmlEncode(t.getUserSelectedOption()) + "</label>" + "</div>" : selected;
        builder.append(selected);
        return builder.toString();
    }

    /**
     * Stops a render that has not finished; a cancelled AsyncTask does not run onPostExecute, so
     * its page is never loaded. A finished task is left as it is.
     */
    public void cancelRenderTask() {
        if (mTestDisplayTask != null && mTestDisplayTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTestDisplayTask.cancel(true);
            mTestDisplayTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // reload requests the current page file again without rebuilding its HTML, so session
            // changes appear only after the next loadQuestion.
            webView.reload();
        }
    }

    /**
     * Entry point for showing a question: answerable chooses the input page or the review page,
     * and nextButton is stored for the bridge and the popups. Like any AsyncTask start, it must be
     * called on the UI thread. Calling it again before the previous render finishes cancels that
     * render, so only the latest question is loaded.
     */
    public void loadQuestion(int position, boolean answerable, TextView nextButton) {
        // The index is set before the task starts, and the task reads the field when it runs, so
        // the page is built for the newest position.
        mPosition = position;
        this.nextButton = nextButton;
        if (mTestDisplayTask != null && mTestDisplayTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTestDisplayTask.cancel(true);
            mTestDisplayTask = null;
        }
        mTestDisplayTask = new RenderPageTask(answerable);
        mTestDisplayTask.execute();
    }

    /**
     * Builds the page off the UI thread and loads it afterwards; answerable picks the builder, and
     * tablet picks the stylesheet and the question heading.
     */
    private class RenderPageTask extends AsyncTask<Void, Void, String> {
        boolean answerable;
        boolean tablet;

        public RenderPageTask(boolean answerable) {
            this.answerable = answerable;
            // Any device that the user-agent check does not report as mobile is treated as a
            // tablet.
            if (!AppUtils.isMobileUserAgent(context)) {
                tablet = true;
            }
        }

        @Override
        protected String doInBackground(Void... args) {
            String html = "";
            // A task cancelled before it starts returns an empty string and hands nothing to
            // writeTestLog.
            if (!isCancelled()) {
                Log.d("ROBO_LOG", "Question Position " + mPosition);
                if (answerable) {
                    // The builders read ExamSession and resources on this background thread.
                    html = buildPageHtml(ExamSession.getInstance().getQuestions().get(mPosition), tablet);
                } else {
                    html = buildReadOnlyPageHtml(ExamSession.getInstance().getQuestions().get(mPosition), tablet);
                }
                // The HTML goes to AppUtils.writeTestLog under the question code with .html;
                // onPostExecute loads a file of that name, not the returned string.
                AppUtils.writeTestLog(context, html, ExamSession.getInstance().getQuestions().get(mPosition).getQuestionCode() + ".html");
            }
            return html;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String html) {
            super.onPostExecute(html);
            if (!isCancelled()) {
                webView.loadUrl("file:///" + String.valueOf(context.getExternalFilesDir(null)) + File.separator + "TEST" + File.separator + ExamSession.getInstance().getQuestions().get(mPosition).getQuestionCode() + ".html");

                // On phones an answerable question without a selected option starts with the next
                // button dimmed and disabled; the bridge enables it once an answer arrives.
                // Tablets keep the button as it is.
                if (answerable && AppUtils.isMobileUserAgent(context)) {
                    if (AppUtils.isMobileUserAgent(context) && TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(mPosition).getUserSelectedOption())) {
                        nextButton.setEnabled(false);
                        nextButton.setAlpha(0.5f);
                    }
                }
            }

        }
    }

    private String fontFaceCss() {
        String css =
                "@font-face {"
                        + "font-family:\"symbol\";"
                        + "src: url(\"file:///android_asset/fonts/symbol.ttf\");" + "}\n"
                        + "@font-face {"
                        + "font-family:\"Renfrew\";"
                        + "src:url(\"file:///android_asset/fonts/RENFREWN.ttf\");" + "}\n"
                        + "@font-face {"
                        + "font-family:\"Rupee Foradian\";"
                        + "src: url(\"file:///android_asset/fonts/Rupee_Foradian_0.ttf\");" + "}";
        return css;
    }
}
