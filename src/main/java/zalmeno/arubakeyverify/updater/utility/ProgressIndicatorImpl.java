/*
 * Shows update progress in an HTML view: setValue turns a value into a percentage of the
 * minimum–maximum range and sets it as the CSS width of the element divId. setState appends to the
 * text area and scrolls when built with the text-area constructor, and otherwise replaces the
 * title element's HTML. The getters do not read back what was set.
 */
package zalmeno.arubakeyverify.updater.utility;

import zalmeno.desktop.View;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.DivContainer;
import zalmeno.desktop.dom.TextArea;

import it.arubapec.armpclient.update.ProgressIndicator;

public class ProgressIndicatorImpl implements ProgressIndicator {

    private final View view;
    private final String divId;
    private double maximum;
    private double minimum;
    private String titleId;
    private TextArea textArea;

    public ProgressIndicatorImpl(String divId, View view, TextArea textArea) {
        this.divId = divId;
        this.view = view;
        this.textArea = textArea;
    }

    public ProgressIndicatorImpl(String titleId, String divId, View view) {
        this.titleId = titleId;
        this.divId = divId;
        this.view = view;
    }

    @Override
    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }

    @Override
    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    @Override
    public void setValue(double value) {
        // Set both bounds first: with minimum 0 and maximum 200, a value of 50 gives 50 / 200 *
        // 100 = 25, so the width becomes "25.0%"; equal bounds give a non-finite width.
        double currentValue = ((value - this.minimum) / (this.maximum - this.minimum)) * 100;
        DivContainer.setStyle(divId, "width", currentValue + "%", view);
    }

    @Override
    public double getValue() {
        return 0;
    }

    @Override
    public void setState(String state) {
        // titleId is null only for the text-area constructor, which is also the only one that sets
        // textArea.
        if (titleId == null) {
            textArea.println(state);
            view.execute("scrolling();");
        } else {
            DOMElement.setInnerHTML(titleId, state, view);
        }
    }

    @Override
    public String getState() {
        return null;
    }
}
