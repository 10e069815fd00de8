package listener;

/**
 * A question of TopicAdapter was selected, with its position.
 */
public interface TopicClickListener {
    void onTopicSelected(Object question, int position);
}
