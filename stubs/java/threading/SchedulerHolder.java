// Compile-only stand-in for a library scheduler holder, named by SingletonProvider.
package threading;

public final class SchedulerHolder {
    public static SchedulerHolder instance;
    public SchedulerHolder(int kind) {}
}
