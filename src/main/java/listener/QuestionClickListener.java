package listener;

/**
 * A question of QuestionGridAdapter was tapped: its position and the one selected before.
 */
public interface QuestionClickListener {
    void onQuestionClick(int position, int previous);
}
