// Stand-in for the platform's bill status an operation opens a bill in.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}
