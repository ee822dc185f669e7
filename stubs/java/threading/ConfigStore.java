// Compile-only stand-in for a library configuration store, named by SingletonProvider.
package threading;

public final class ConfigStore {
    public static ConfigStore instance;
}
