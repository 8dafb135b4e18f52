// Stand-in for the platform's answer to a confirm box; OK of an OKCancel box is reported as Yes.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel
}
