/*
 * Adapts many callback interfaces onto one class: the integer kind, fixed at construction, picks
 * the behaviour, and target is cast to whatever type that behaviour needs. The camera paths take
 * images from a reader and either count them, discard them, or queue frames whose focus and status
 * fields have settled. The analysis path turns a camera frame into an InputImage and hands it to
 * an ML Kit BarcodeScanner, whose success, failure and cancel listeners share the frame's release
 * state. A Flutter method handler starts, stops and drives a KeelClient over UDP and stores it on
 * the activity so later calls reuse it. The remaining methods store or pass on completers, set
 * zoom, feed a surface producer, or forward key-event replies.
 */
package app.camera;

import A.D0_2;
import A.E_2;
import A.H0_2;
import A.N0;
import A.P0_2;
import A.P_2;
import A.Q0_2;
import A.a0_2;
import A.d;
import A.j0_2;
import A.p0;
import A.r_2;
import A.u0_2;
import A.x0_2;
import O1.I4;
import O1.I5;
import app.keel.BridgeTask;
import app.keel.KeelClient;
import app.keel.MainActivityCallback;
import app.keel.PoseFrameCallback;
import app.keel.SocketLoop;

import android.graphics.Bitmap;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions;
import com.google.mlkit.vision.common.InputImage;

import io.flutter.view.TextureRegistry;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import local.nintendo.jd_native_controller.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

// Adaptador de callbacks compartido: 'kind' elige el comportamiento y
// 'target' es el objeto envuelto sobre el que actua.
public final class ScannerCallbacks implements Y.j_2, P_2, G.l0_2, L.a_2, j.a_2, x0_2, U1.g_2, U1.f_2, U1.e_2,
                                                ZoomSuggestionOptions.ZoomCallback, MethodChannel.MethodCallHandler, w2.b_2 {
  /**
   * Read by a, b, c and u to pick a branch, so a kind value must match the runtime type stored in
   * target or the cast inside that branch throws ClassCastException.
   */
  public final int kind;
  /**
   * The object each callback acts on; its expected type depends on which interface method is
   * called and, for some methods, on kind.
   */
  public final Object target;
  /** One thread, shared by every surface request, runs the surface callbacks. */
  private static final java.util.concurrent.Executor SURFACE_EXECUTOR = Executors.newSingleThreadExecutor();

  public ScannerCallbacks(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * Kinds 11 and 13 forward the reading to the wrapped object's g, and every other kind treats
   * target as a PoseFrameCallback; kind 11 is the success listener that the barcode path in c
   * registers.
   */
  @Override
  public void a(Object reading) {
    switch (kind) {
      case 11: ((i2.j_2)target).g(reading); break;
      case 13: ((i2.i_2)target).g(reading); break;
      default: ((PoseFrameCallback)target).invoke(reading); break;
    }
  }

  /**
   * Ignores kind and delegates to the target's g, casting its result, so the target must be an
   * E2.a_2.
   */
  @Override
  public X1.a_2 apply(Object o) {
    return (X1.a_2) ((E2.a_2)target).g(o);
  }

  /**
   * Called with an image reader: kind 2 counts and forwards, kind 3 drains one image and closes
   * it, and any other kind queues ready frames in a queue capped at three.
   */
  @Override
  public void b(G.m0_2 reader) {
      switch (kind) {
        case 2: {
          {
            u0_2 tracker = (u0_2) this.target;
            // V is incremented while holding T so the count is not lost to concurrent updates;
            // forwarding to e happens after the lock is released.
            synchronized (tracker.T) {
              tracker.V++;
            }
            tracker.e(reader);

            return;
          }
        }
        case 3: {
          {
            try {
              // Any image acquired on this path is unexpected, so it is logged and closed instead
              // of being processed.
              p0 image = reader.acquireLatestImage();
              J1.b_2.a(
                      "CaptureNode",
                      "OnImageAvailableListener: mCurrentRequest ID = "
                              + null
                              + ", image.isNull = "
                              + (image == null));
              if (image != null) {
                O1.W_2.a();
                J1.b_2.k(
                        "CaptureNode",
                        "Discarding ImageProxy which was inadvertently acquired: " + image);
                image.close();
              }
            } catch (IllegalStateException e) {
              // se ignora
            }

            return;
          }
        }
        default: {
          {
            l.U_2 processor = (l.U_2) this.target;
            Intrinsics.checkNotNullParameter(reader, "reader");
            try {
              p0 image = reader.acquireLatestImage();
              if (image != null) {
                N0 node = processor.c;
                node.getClass();
                j0_2 metadata = image.m();
                // Only metadata of type M.b_2 carries the partial result; any other metadata gives
                // null and the frame counts as not ready.
                G.x_2 partial = metadata instanceof M.b_2 ? ((M.b_2) metadata).a : null;
                // Example: focus state PASSIVE_FOCUSED with both e and f CONVERGED keeps the
                // frame, while LOCKED_FOCUSED with either of them not yet converged drops it.
                boolean ready = partial != null
                        && (partial.h() == G.u_2.LOCKED_FOCUSED
                        || partial.h() == G.u_2.PASSIVE_FOCUSED)
                        && partial.e() == G.t_2.CONVERGED
                        && partial.f() == G.v_2.CONVERGED;
                if (ready) {
                  Object evicted;
                  // Under W, a queue already holding three entries yields an evicted entry from h
                  // before the new image is pushed to the front; with two or fewer entries nothing
                  // is evicted.
                  synchronized (node.W) {
                    evicted =
                            ((ArrayDeque) node.V).size() >= 3 ? node.h() : null;
                    ((ArrayDeque) node.V).addFirst(image);
                  }
                  if (node.U != null) {
                    if (evicted != null) {
                      ((p0) evicted).close();
                    }
                  }
                } else {
                  ((Q0_2) node.U).getClass();
                  // A frame that fails the readiness check is closed at once rather than queued.
                  image.close();
                }
              }
            } catch (IllegalStateException e) {
              // An IllegalStateException from acquisition is swallowed and logged only when
              // J1.b_2.f returns true.
              if (J1.b_2.f()) {
                Log.e("CXCP", "Failed to acquire latest image");
              }
            }

            return;
          }
        }
      }
    }

  /**
   * Kind 1 forwards the result to another P_2; every other kind runs barcode analysis, and each
   * exit either closes the result, hands it to i2.q_2.a, or passes it to the task listeners.
   */
  @Override
  public void c(H0_2 result) {
      switch (kind) {
        case 1: {
          {
            ((P_2) this.target).c(result);
            return;
          }
        }
        default: {
          {
            j0_2 description = result.X;
            i2.q_2 session = (i2.q_2) target;

            // Without an underlying camera Image there is nothing to analyse, so the result is
            // closed and dropped.
            Image cameraImage = result.U.B();
            if (cameraImage == null) {
              result.close();
              return;
            }
            j2.c_2 mode = session.s;
            i2.s_2 scan = session.d;
            // In NORMAL mode, frames arriving while n is set are closed unprocessed.
            if (mode == j2.c_2.NORMAL && session.n) {
              result.close();
              return;
            }
            // The first NORMAL frame sets n and posts r_2 with the session to the main looper
            // after t milliseconds; other modes skip this gate and analyse every frame.
            if (mode == j2.c_2.NORMAL) {
              session.n = true;
              new Handler(Looper.getMainLooper()).postDelayed(new r_2(13, session), session.t);
            }

            InputImage done;
            // staged and released are created before any step that can fail, because every cleanup
            // path receives them together with the result.
            Ref.ObjectRef staged = new Ref.ObjectRef();
            AtomicBoolean released = new AtomicBoolean(false);
            try {
              // When r is set the frame is converted to a bitmap and passed through I5.a;
              // otherwise g builds the InputImage directly from the camera Image.
              if (session.r) {
                Bitmap converted = O1.i0_2.a(result);
                try {
                  staged.element = I5.a(converted);
                } finally {
                  // The intermediate bitmap is recycled even if I5.a throws. Only the copy kept in
                  // staged.element is used afterwards.
                  converted.recycle();
                }
                // description.d() is passed as the rotation in degrees, the same value the
                // non-bitmap branch gives g.
                done = InputImage.fromBitmap((Bitmap) staged.element, description.d());
              } else {
                done =
                    (InputImage)
                        session.g.f(cameraImage, description.d());
              }
            } catch (Exception e) {
              // A conversion failure releases frame and staged bitmap through i2.q_2.a and reports
              // the localized message to the scan's g, or the exception's toString when that
              // message is null.
              i2.q_2.a(released, staged, result);
              String msg = e.getLocalizedMessage();
              scan.g(msg == null ? e.toString() : msg);
              return;
            }

            Intrinsics.checkNotNull(done);
            BarcodeScanner engine = session.l;
            // With no scanner the frame is released and nothing is reported.
            if (engine == null) {
              i2.q_2.a(released, staged, result);
              return;
            }
            try {
              // Success, failure and cancel listeners all receive released and staged along with
              // the frame, and all three are registered on U1.l_2.a.
              U1.j_2 submitted = engine.process(done);
              i2.j_2 success = new i2.j_2(session, result, done, released, staged);
              // Kind 11 makes a route the detected result to success.g.
              ScannerCallbacks onSuccess = new ScannerCallbacks(11,success);
              ((U1.o_2) submitted).d(U1.l_2.a, onSuccess);
              ((U1.o_2) submitted).c(U1.l_2.a, new i2.k_2(session, released, staged, result));
              ((U1.o_2) submitted).a(U1.l_2.a, new i2.l_2(released, staged, result));
            } catch (Exception e) {
              // If process or listener registration throws, cleanup and reporting match the
              // conversion failure above.
              i2.q_2.a(released, staged, result);
              String msg = e.getLocalizedMessage();
              scan.g(msg == null ? e.toString() : msg);
            }
            return;
          }
        }
      }
    }

  /**
   * Answers a surface request from the Flutter producer: its callback is set first, its size is
   * matched to the request, and its Surface is then handed over with an F.c_2 listener that runs
   * on SURFACE_EXECUTOR.
   */
  @Override
  public void d(P0_2 request) {
        TextureRegistry.SurfaceProducer producer = (TextureRegistry.SurfaceProducer) target;

        Intrinsics.checkNotNullParameter(request, "request");
        producer.setCallback(new a0_2(24,request));
        Size size = request.b;
        // Sized before getSurface is called, so a 1280x720 request gives a 1280 by 720 producer
        // before its surface is fetched.
        producer.setSize(size.getWidth(), size.getHeight());
        Surface surfaceTexture = producer.getSurface();
        Intrinsics.checkNotNullExpressionValue(surfaceTexture, "getSurface(...)");
        request.a(surfaceTexture, SURFACE_EXECUTOR, new F.c_2(3,surfaceTexture));
  }

  /**
   * Reply from the key-event channel: target is another ScannerCallbacks whose own target receives
   * d with the handled flag; a null reply, or JSON lacking a boolean handled, reports false.
   */
  @Override
  public void e(Object e) {
    ScannerCallbacks callbacks = (ScannerCallbacks) target;
    boolean handled = false;
    if (e != null) {
        try {
            handled = ((JSONObject) e).getBoolean("handled");
        } catch (JSONException ex) {
            Log.e("KeyEventChannel", "Unable to unpack JSON message: " + ex);
        }
    }
    ((F.f_2) callbacks.target).d(handled);
}

  /**
   * Dispatches Flutter channel calls to the activity's KeelClient; a null or unlisted method ends
   * in notImplemented, and a JSONException while building a payload becomes an error with code
   * keel.
   */
  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    MainActivity activity = (MainActivity) target;
    try {

      Intrinsics.checkNotNullParameter(call, "call");
      String method = call.method;
      if (method != null) {
          switch (method) {
              case "keelStart": {
                  Object raw = call.arguments;
                  Map<String, Object> args = (raw instanceof Map) ? (Map<String, Object>) raw : null;
                  Object hostRaw = args != null ? args.get("ip") : null;
                  // A missing or non-string ip becomes an empty host, which is passed on
                  // unchanged.
                  String host = hostRaw instanceof String ? (String) hostRaw : "";
                  // se leen pero no se usan
                  if (args != null) {
                      args.get("deviceId");
                  }
                  if (args != null) {
                      args.get("phoneName");
                  }
                  // Any previous client is stopped with reason replaced before the new one is
                  // created, so only the newest client stays stored on the activity.
                  KeelClient existing = activity.keelClient;
                  if (existing != null) existing.stop("replaced");
                  // Client events are posted to the UI thread as a BridgeTask carrying name,
                  // parameter and category.
                  KeelClient client = new KeelClient(host, (cat, name, param) -> {
                      activity.runOnUiThread(new BridgeTask(activity, name, param, cat));
                      return Unit.INSTANCE;
                  }, new MainActivityCallback(activity,2));
                  // Startup runs only if running flips from false to true, so a client already
                  // marked running is not started twice.
                  if (client.running.compareAndSet(false, true)) {
                      Log.i("KeelClient", "Iniciando hacia " + host + ":5000");
                      try {
                          client.address = InetAddress.getByName(host);
                          DatagramSocket socket = new DatagramSocket();
                          // Each receive on this socket is bounded to 5000 ms instead of blocking
                          // indefinitely.
                          socket.setSoTimeout(5000);
                          client.socket = socket;
                          // Sender and receiver share one socket and differ only by SocketLoop
                          // mode 0 or 1; as daemon threads they do not keep the process alive.
                          Thread sender = new Thread(new SocketLoop(client, socket, 0), "jd-keel-tx");
                          sender.setDaemon(true);
                          sender.start();
                          Thread receiver = new Thread(new SocketLoop(client, socket, 1), "jd-keel-rx");
                          receiver.setDaemon(true);
                          receiver.start();
                          // The hello command is sent only after both threads have started.
                          client.sendCommand("Connect_HelloFromClient", "", 0);
                      } catch (Exception e) {
                          Log.e("KeelClient", "No se pudo iniciar el socket: " + e);
                          // On failure running is cleared and the message goes to errorHandler.
                          client.running.set(false);
                          client.errorHandler.invoke("No se pudo abrir el socket UDP: " + e.getMessage());
                      }
                  }
                  activity.keelClient = client;
                  // Replies null whether or not startup succeeded; socket failures travel through
                  // errorHandler instead.
                  result.success(null);
                  return;
              }
              case "keelStop": {
                  KeelClient client = activity.keelClient;
                  // With no client nothing is stopped; the field is cleared either way.
                  if (client != null) client.stop("dart_stop");
                  activity.keelClient = null;
                  result.success(null);
                  return;
              }
              case "keelEnableScoring": {
                  KeelClient client = activity.keelClient;
                  // Without a client the call still succeeds with null and sends nothing.
                  if (client != null) client.sendCommand("Request_EnableScoring", "", 1);
                  result.success(null);
                  return;
              }
              case "keelMotion": {
                  Object raw = call.arguments;
                  Map<String, Object> args = (raw instanceof Map) ? (Map<String, Object>) raw : null;
                  Object samplesRaw = args != null ? args.get("samples") : null;
                  List<?> samples = (samplesRaw instanceof List) ? (List<?>) samplesRaw : null;
                  KeelClient client = activity.keelClient;
                  // Returns false when there is no client or samples is not a list.
                  if (client != null && samples != null) {
                      ArrayList<Triple<Double, Double, Double>> parsed = new ArrayList<>();
                      // Example: [[1, 2], "x", [0.5, 0.5, 9.8]] gives (1, 2, 0) and (0.5, 0.5,
                      // 9.8); the non-list entry is skipped and a missing or non-numeric axis
                      // becomes 0.0.
                      for (Object entry : samples) {
                          List<?> axes = entry instanceof List ? (List<?>) entry : null;
                          Triple<Double, Double, Double> sample;
                          if (axes == null) {
                              sample = null;
                          } else {
                              Object xRaw = CollectionsKt.getOrNull(axes, 0);
                              double x = xRaw instanceof Number ? ((Number) xRaw).doubleValue() : 0.0;
                              Object yRaw = CollectionsKt.getOrNull(axes, 1);
                              double y = yRaw instanceof Number ? ((Number) yRaw).doubleValue() : 0.0;
                              Object zRaw = CollectionsKt.getOrNull(axes, 2);
                              double z = zRaw instanceof Number ? ((Number) zRaw).doubleValue() : 0.0;
                              sample = new Triple<>(x, y, z);
                          }
                          if (sample != null) {
                              parsed.add(sample);
                          }
                      }
                      // An empty parsed list sends nothing but the call still returns true.
                      if (!parsed.isEmpty()) {
                          JSONArray array = new JSONArray();
                          for (Triple<Double, Double, Double> sample : parsed) {
                              double x = ((Number) sample.getFirst()).doubleValue();
                              double y = ((Number) sample.getSecond()).doubleValue();
                              double z = ((Number) sample.getThird()).doubleValue();
                              array.put(new JSONObject().put("x", x).put("y", y).put("z", z));
                          }
                          // Payload shape is {"AccelerometerData":[{"x":..,"y":..,"z":..},...]},
                          // sent as MotionScoringData with 3 as the third argument.
                          String payload = new JSONObject().put("AccelerometerData", array).toString();
                          Intrinsics.checkNotNullExpressionValue(payload, "toString(...)");
                          client.sendCommand("MotionScoringData", payload, 3);
                      }
                      result.success(true);
                      return;
                  }
                  result.success(false);
                  return;
              }
              case "keelDisableScoring": {
                  KeelClient client = activity.keelClient;
                  if (client != null) client.sendCommand("Request_DisableScoring", "", 1);
                  result.success(null);
                  return;
              }
              case "keelPress": {
                  Object raw = call.arguments;
                  Map<String, Object> args = (raw instanceof Map) ? (Map<String, Object>) raw : null;
                  Object keyRaw = args != null ? args.get("key") : null;
                  // A missing key becomes the empty string, which matches no case below.
                  String key = keyRaw instanceof String ? (String) keyRaw : "";
                  KeelClient client = activity.keelClient;
                  // With no client the press is reported as false.
                  if (client == null) {
                      result.success(false);
                      return;
                  }
                  switch (key) {
                      case "PROFILE": client.sendCommand("NavigationChangeAvatar", "", 2); break;
                      // Directional keys send a unit vector: LEFT (-1, 0), RIGHT (1, 0), UP (0,
                      // 1), DOWN (0, -1).
                      case "LEFT":    client.sendNavigationMove(-1.0, 0.0); break;
                      case "RIGHT":   client.sendNavigationMove(1.0, 0.0); break;
                      case "UP":      client.sendNavigationMove(0.0, 1.0); break;
                      case "DOWN":    client.sendNavigationMove(0.0, -1.0); break;
                      case "VALID":   client.sendCommand("NavigationValidate", "", 2); break;
                      case "BACK":    client.sendCommand("NavigationBack", "", 2); break;
                      case "PAUSE":   client.sendCommand("NavigationPauseGame", "", 2); break;
                      case "QUICKCHAT": client.sendCommand("NavigationQuickChat", "", 2); break;
                      case "GROUP":   client.sendCommand("NavigationOpenGroupBar", "", 2); break;
                      default: break;
                  }
                  // Unknown keys send nothing yet still return true.
                  result.success(true);
                  return;
              }
              default:
                  break;
          }
      }
      result.notImplemented();
    } catch (JSONException e) {
      result.error("keel", e.getMessage(), null);
    }
}

  /**
   * Closes the wrapped BarcodeScanner when the task this listener is registered on completes.
   */
  @Override
  public void onComplete(U1.j_2 it) {
  BarcodeScanner scanner = (BarcodeScanner) target;
      Intrinsics.checkNotNullParameter(it, "it");
      scanner.close();
}

  /**
   * Passes the failure text to the wrapped function, falling back to toString when there is no
   * localized message.
   */
  @Override
  public void onFailure(Exception ex) {
  Function1 callback = (Function1) target;
      String s = ex.getLocalizedMessage();
      callback.invoke(s == null ? ex.toString() : s);
}

  /**
   * Applies a suggested zoom ratio through the camera's control; returns false only when the
   * session has no camera, and true even when p returns no control. A null session fails
   * checkNotNull and is not caught here.
   */
  @Override
  public boolean setZoom(float value) {
  i2.v_2 bridge = (i2.v_2) target;
      try {
        i2.q_2 session = bridge.d0;
        Intrinsics.checkNotNull(session);
        double v = value;
        W.b_2 camera = session.i;
        if (camera == null) {
          // Throwing B_2 routes a missing camera to the false return below.
          throw new nativebridge.B_2();
        }
        G.D_2 control = camera.p();
        if (control != null) {
          ((G.c_2) control).h((float) v);
        }
        return true;
      } catch (nativebridge.B_2 e) {
        return false;
      }
}

  /**
   * Backs a completer-based future: each kind stores completer or passes it on, then returns a
   * label string.
   */
  @Override
  public Object u(Y.i_2 completer) {
    switch (kind) {
        case 0: {
          E_2 task = (E_2) target;
          task.n.f();

          // When o has a value, its sensor holder is shut down under lock a: b is disabled, c
          // cleared and d reset to -1.
          if (task.o.a()) {
            D0_2 sensors = (D0_2) task.o.getValue();
            synchronized (sensors.a) {
              sensors.b.disable();
              sensors.c.clear();
              sensors.d = -1;
            }
          }
          G.Q_2 repository = task.a;
          Object lock;
          lock = repository.a;
          X1.a_2 future;
          synchronized (lock) {
            // With no entries in b, the existing future d is reused, or L.h_2.V when d is null.
            if (repository.b.isEmpty()) {
              future = repository.d;
              if (future == null) {
                future = L.h_2.V;
              }
            } else {
                future = repository.d;
                if (future == null) {
                  // Otherwise d is created once through a kind-4 callback, which stores its
                  // completer in e; later calls reuse that future.
                  future = I4.a(new ScannerCallbacks(4,repository));
                  repository.d = future;
                }

                // All entries move to c, each is released with a d listener of kind 8 run on
                // O1.Y_2.a(), and b is emptied, all while holding a.
                repository.c.addAll(repository.b.values());
                for (G.G_2 item : (Collection<G.G_2>) repository.b.values()) {
                  item.release().a(new d(8,repository,item), O1.Y_2.a());
                }
                repository.b.clear();
            }
          }
          // A d listener of kind 1 holding task and completer is attached to the chosen future and
          // runs on task.d.
          future.a(new d(1,task,completer), task.d);
          return "CameraX shutdownInternal";
        }
        case 4: {
  G.Q_2 repository = (G.Q_2) target;
            synchronized (repository.a) {
              // Stored under a, the same lock kind 0 holds when it creates d.
              repository.e = completer;
            }

            return "CameraRepository-deinit";
        }
        case 5: {
  X1.a_2 future = (X1.a_2) target;
      // Links future to completer through L.f_2.e with false as the first argument, on O1.Y_2.a().
      L.f_2.e(false, future, completer, O1.Y_2.a());

      return "nonCancellationPropagating[" + future + "]";
        }
        case 6: {
  Q.k_2 settable = (Q.k_2) target;
      // The completer is kept in o of the settable future.
      settable.o = completer;

      return "SettableFuture hashCode: " + settable.hashCode();
    }
    case 7: {
  Q.m_2 surfaceOutput = (Q.m_2) target;
	// The completer is kept in e0 of the surface output.
	surfaceOutput.e0 = completer;

  return "SurfaceOutputImpl close future complete";
}
    case 19: {
  Z2.n0_2 job = (Z2.n0_2) target;
	// The job's Q receives an E2.a_2 of kind 4 holding the completer.
	job.Q(new E2.a_2(4,completer));

	return "Job.asListenableFuture";
  }
    default: {
  l.F_2 fetcher = (l.F_2) target;
      // Launches l.B_2 with the completer on fetcher.g through Z2.A_2.s, passing 3 as the last
      // argument.
      Z2.A_2.s(fetcher.g, null, new l.B_2(fetcher,completer,null), 3);

      return "FetchData for PipeCameraPresence0";
}
}
  }

  /**
   * Builds a kind-10 adapter around the producer; d, which serves surface requests, does not read
   * kind.
   */
  public ScannerCallbacks(i2.q_2 session, TextureRegistry.SurfaceProducer producer) {
    this(10, producer);
  }

  /**
   * Delegates to the target's g and casts the result to Void, so the target must be a W.c_2.
   */
  @Override public Object apply_2(Object value) {
    return (Void) ((W.c_2) this.target).g(value);
  }

}
