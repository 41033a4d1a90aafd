/*
 * Declares a contract for running a Provider and returning its value of type T.
 */
package functional;

public interface Invoker {
    interface Provider<T> {
        T get();
    }

    <T> T execute(Provider<T> provider);
}
