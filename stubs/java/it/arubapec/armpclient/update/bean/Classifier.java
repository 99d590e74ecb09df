// Stand-in of the update client's platform classifier.
package it.arubapec.armpclient.update.bean;

public enum Classifier {
    MACOS_X64("macos-x64"), LINUX_X64("linux-x64"), WIN_X86("win-x86");

    private final String value;

    Classifier(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
