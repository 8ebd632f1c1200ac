package model;

import java.util.Date;
import java.util.List;

/**
 * A question on the question wall: its text is the question, and any one of the answers is a
 * right answer.
 */
public class QuestionItem extends ChatMessage {
    private final List<String> answers;

    public QuestionItem(String id, String userId, String userName, String question, List<String> answers, Date time) {
        // A question always counts as delivered. The answers list is kept as passed, not copied.
        super(id, userId, userName, true, question, time);
        this.answers = answers;
    }

    public List<String> getAnswers() {
        return answers;
    }
}
