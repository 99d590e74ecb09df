// Stand-in of the GUI library's alert: written into its parent element of the page.
package zalmeno.crypto.gui.utils.guielements;

import zalmeno.desktop.Event;
import zalmeno.desktop.View;
import zalmeno.desktop.dom.Button;
import zalmeno.desktop.dom.DOMElement;

import java.util.function.Consumer;

public class CGAlert {

    public enum AlertType {
        INFORMATION
    }

    public static class CGAlertButton {

        private final String label;
        private final boolean primary;
        private final Consumer<Event> handler;

        public CGAlertButton(String label, boolean primary, Consumer<Event> handler) {
            this.label = label;
            this.primary = primary;
            this.handler = handler;
        }
    }

    public static class Builder {

        private final View view;
        private String alertId = "cg_alert";
        private String parentId;
        private String title = "";
        private String bodyText = "";
        private AlertType type = AlertType.INFORMATION;
        private CGAlertButton primaryButton;
        private CGAlertButton secondaryButton;
        private Consumer<Event> onClose;

        private Builder(View view) {
            this.view = view;
        }

        public Builder setAlertId(String alertId) {
            this.alertId = alertId;
            return this;
        }

        public Builder setParentId(String parentId) {
            this.parentId = parentId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setBodyText(String bodyText) {
            this.bodyText = bodyText;
            return this;
        }

        public Builder setType(AlertType type) {
            this.type = type;
            return this;
        }

        public Builder setPrimaryButton(CGAlertButton button) {
            this.primaryButton = button;
            return this;
        }

        public Builder setSecondaryButton(CGAlertButton button) {
            this.secondaryButton = button;
            return this;
        }

        public Builder setOnClose(Consumer<Event> onClose) {
            this.onClose = onClose;
            return this;
        }

        /**
         * Writes the alert (close control, title, body, buttons) into the parent and wires the
         * handlers.
         */
        public CGAlert build() {
            StringBuilder html = new StringBuilder("<div id='" + alertId + "' class='cg-alert cg-alert-"
                    + type.name().toLowerCase() + "'><span id='" + alertId + "_close' class='cg-alert-close'>&times;</span>"
                    + "<h3>" + title + "</h3><p>" + bodyText + "</p>");
            for (CGAlertButton button : new CGAlertButton[]{primaryButton, secondaryButton}) {
                if (button != null) {
                    html.append("<button id='").append(buttonId(button)).append("' class='")
                            .append(button.primary ? "primary" : "secondary").append("'>").append(button.label)
                            .append("</button>");
                }
            }
            DOMElement.setInnerHTML(parentId, html.append("</div>").toString(), view);
            for (CGAlertButton button : new CGAlertButton[]{primaryButton, secondaryButton}) {
                if (button != null) {
                    new Button(buttonId(button), view, false).onClick(button.handler);
                }
            }
            if (onClose != null) {
                new Button(alertId + "_close", view, false).onClick(onClose);
            }
            return new CGAlert();
        }

        private String buttonId(CGAlertButton button) {
            return alertId + (button == primaryButton ? "_primary" : "_secondary");
        }
    }

    public static Builder builder(View view) {
        return new Builder(view);
    }
}
