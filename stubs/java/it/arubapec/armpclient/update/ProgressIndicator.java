// Stand-in of the update client's progress indicator.
package it.arubapec.armpclient.update;

public interface ProgressIndicator {

    void setMaximum(double maximum);

    void setMinimum(double minimum);

    void setValue(double value);

    double getValue();

    void setState(String state);

    String getState();
}
