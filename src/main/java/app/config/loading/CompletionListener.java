package app.config.loading;

/**
 * Callback without arguments, used only as a trigger.
 *
 * @see ConfigObserver#onCompletion(CompletionListener)
 * @see CompletionFlag
 */
public interface CompletionListener {

    /**
     * Invoked once loading has completed; carries no result.
     */
    void onComplete();

}
