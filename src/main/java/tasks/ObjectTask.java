/*
 * A Runnable that carries an action code and a payload; run dispatches on the code, and any code
 * but 10 does nothing. For code 10, value must be a Pip, or the cast throws ClassCastException.
 */
package tasks;

import app.basalt.android.Pip;

public final class ObjectTask implements Runnable {
    public final int action;
    public final Object value;

    public ObjectTask(int action, Object value) {
        this.action = action;
        this.value = value;
    }

    @Override
    public final void run() {
        // Action 10 applies Pip's parameters; it is the only code posted.
        switch (this.action) {
            case 10:
                Pip.applyLater((Pip) this.value);
                return;
        }
    }
}
