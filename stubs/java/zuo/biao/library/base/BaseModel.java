// Stand-in for the zuo.biao.library BaseModel (not served by any registry): only what this app calls.
package zuo.biao.library.base;

import java.io.Serializable;

/**
 * Base of the data models. Serializable, so models can travel in Intent extras.
 */
public abstract class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Whether this model holds usable data.
     */
    protected abstract boolean isCorrect();
}
