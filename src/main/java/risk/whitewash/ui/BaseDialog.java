/*
 * Dialog base class whose constructor passes a null Context to the Dialog superclass.
 */
package risk.whitewash.ui;

import android.app.Dialog;

public class BaseDialog extends Dialog {

    protected BaseDialog() {
        super(null);
    }
}
