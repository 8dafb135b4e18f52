// Stand-in for the platform's mutex (lock) check result; reentrant when the lock is the same user's.
package kd.bos.entity.validate;

public class MutexValidateResult extends ValidateResult {
    private final boolean enableReentrant;

    public MutexValidateResult(String message, boolean enableReentrant) {
        super("dataMutex", message);
        this.enableReentrant = enableReentrant;
    }

    public boolean isEnableReentrant() {
        return enableReentrant;
    }
}
