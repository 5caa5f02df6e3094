/*
 * Immutable holder for the display text of one feedback option.
 */
package feedback;

public class FeedbackItem {
    private final String text;

    public FeedbackItem(String text, boolean selectable) {
        this.text = text;
    }

    public String getText() {
        return text;
    }




}
