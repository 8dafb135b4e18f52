// Stand-in for the platform's page status of a form.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
