package app.config.loading;

/**
 * @see ConfigObserver
 */
public interface ConfigTarget<C> {}
