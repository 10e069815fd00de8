package app.listener;

/**
 * QuestionAdapter recorded an answer change for the question at position.
 */
public interface AnswerListener {
    void onAnswerChanged(int position);
}
