// Compile-only stand-in for a library task executor, named by SingletonProvider.
package threading;

public final class TaskExecutor {
    public static TaskExecutor instance;
    public TaskExecutor(int kind) {}
}
