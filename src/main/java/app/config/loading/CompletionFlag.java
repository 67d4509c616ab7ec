/*
 * Records whether its completion callback has fired at least once; nothing resets the flag.
 */
package app.config.loading;

class CompletionFlag implements CompletionListener {

    private boolean completed;

    @Override
    public void onComplete() {
        completed = true;
    }

    public boolean isCompleted() {
        return completed;
    }

}
