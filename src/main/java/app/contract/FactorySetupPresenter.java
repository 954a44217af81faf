package app.contract;

/**
 * What the factory setup screen calls on its presenter.
 */
public interface FactorySetupPresenter {

    void start();

    void stop();
}
