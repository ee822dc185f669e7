// Stand-in for Play-services Tasks' OnSuccessListener (obfuscated name kept by ScannerCallbacks,
// which implements it; tasks.PendingResult takes it).
package U1;

public interface g_2 {
    void a(Object result);
}
