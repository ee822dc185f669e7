package app.keel

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.input.InputManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import android.view.InputDevice
import local.nintendo.jd_native_controller.MainActivity

/**
 * Gestiona el ciclo de vida de los Joy-Con conectados (VID 057E: Joy-Con
 * izquierdo PID 2006, derecho PID 2007) y su lectura inercial, y publica la
 * lista de dispositivos por [resultCallback].
 */
internal class WelroLixManager(
    activity: MainActivity,
    val deviceCallback: MainActivityCallback,
    val statusCallback: RumbleCallback,
    val resultCallback: MainActivityCallback,
) : InputManager.InputDeviceListener {

    var active: Boolean = false
    var registered = false

    val inputManager = activity.getSystemService(Context.INPUT_SERVICE) as InputManager
    private val mainHandler = Handler(Looper.getMainLooper())
    val thread = HandlerThread("jd-welrolix").apply { start() }
    private val handler = Handler(thread.looper)

    /** Orden de descubrimiento acumulado de los Joy-Con, por descriptor. */
    private val knownDescriptors = ArrayList<String>()
    /** device id -> listener del IMU (null si no se pudo registrar). */
    val sensorListeners = LinkedHashMap<Int, SensorBuffer?>()
    private val deviceSlots = HashMap<Int, Any>()
    /** device id -> last stick position sent (x, y). */
    val lastStickValues = HashMap<Int, FloatArray>()

    /** Listeners de IMU registrados con éxito. */
    @Volatile
    var imuBuffers: List<SensorBuffer> = emptyList()

    /**
     * Registra el acelerómetro del Joy-Con; devuelve null si no lo tiene o si
     * el registro falla.
     */
    private fun startImu(device: InputDevice): SensorBuffer? {
        return try
        {
            val sensorManager: SensorManager = device.getSensorManager()
            val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: run {
                Log.w("JDJoy", "Joy-Con ${device.name} (${device.id}) sin acelerómetro")
                return null
            }
            val listener = SensorBuffer(device.id)
            // Sensor events are delivered on the "jd-welrolix" thread, not the main thread.
            val ok = sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST, handler)
            Log.i(
                "JDJoy",
                "IMU ${device.name} id=${device.id} sensor=${sensor.name} " +
                        "rango=${sensor.maximumRange} res=${sensor.resolution} " +
                        "minDelay=${sensor.minDelay} ok=$ok"
            )
            if (ok) listener else null
        } catch (e: Exception) {
            Log.e("JDJoy", "No se pudo registrar el IMU de ${device.name}: $e")
            null
        }
    }

    /** Joy-Con conectados, en orden de descubrimiento. */
    fun getWelroLixDevices(): List<InputDevice> {
        val devices = inputManager.inputDeviceIds.toList()
            .mapNotNull { InputDevice.getDevice(it) }
            .filter { isWelroLix(it) }
        for (device in devices) {
            if (!knownDescriptors.contains(device.descriptor)) {
                knownDescriptors.add(device.descriptor)
            }
        }
        // Descriptors are never removed, so a Joy-Con that reconnects keeps its first-seen
        // position. If L was seen first (index 0) and R second (1), R still sorts after L when it
        // comes back.
        return devices.sortedBy { knownDescriptors.indexOf(it.descriptor) }
    }

    fun start() {
        active = true
        if (!registered) {
            inputManager.registerInputDeviceListener(this, mainHandler)
            registered = true
        }
        publishDevices()
        // Removing first keeps repeated start calls from queueing duplicate polls.
        handler.removeCallbacks(pollRunnable)
        handler.postDelayed(pollRunnable, 12L)
    }

    fun stop() {
        active = false
        handler.removeCallbacks(pollRunnable)
        for ((id, listener) in sensorListeners) {
            if (listener != null) {
                try {
                    InputDevice.getDevice(id)?.getSensorManager()?.unregisterListener(listener)
                } catch (e: Exception) {
                }
            }
        }
        sensorListeners.clear()
        imuBuffers = emptyList()
    }

    private val pollRunnable = object : Runnable {
        override fun run() {
            // Each tracked Joy-Con's samples are copied out under its lock and the buffer is
            // emptied, so every sample is sent once.
            for (buffer in imuBuffers) {
                val batch = synchronized(buffer.lock) {
                    if (buffer.sampleCount == 0) null
                    else Pair(buffer.timestamps.copyOf(buffer.sampleCount), buffer.samples.copyOf(buffer.sampleCount * 3)).also { buffer.sampleCount = 0 }
                } ?: continue
                resultCallback.invoke(mapOf("e" to "imu", "id" to buffer.deviceId, "t" to batch.first, "a" to batch.second))
            }
            if (active) handler.postDelayed(this, 12L)
        }
    }

    override fun onInputDeviceAdded(id: Int) {
        if (isWelroLix(InputDevice.getDevice(id))) publishDevices()
    }

    fun publishDevices() {
        // The sensor, battery and vibrator calls used below need API 31. Older versions get an
        // empty list marked unsupported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            resultCallback.invoke(mapOf("e" to "devices", "supported" to false, "list" to emptyList<Any>()))
            return
        }
        val devices = getWelroLixDevices()
        val ids = devices.map { it.id }
        // Suelta los IMU de los Joy-Con que ya no están conectados.
        for (id in sensorListeners.keys.toList()) {
            if (id !in ids) {
                try {
                    sensorListeners[id]?.let { InputDevice.getDevice(id)?.getSensorManager()?.unregisterListener(it) }
                } catch (e: Exception) { }
                sensorListeners.remove(id)
                deviceSlots.remove(id)
            }
        }
        // Con la lectura activa, registra el IMU de los Joy-Con nuevos.
        if (active) {
            for (device in devices) {
                // Any existing key, even one mapped to null, blocks a new registration attempt on
                // later publishes.
                if (device.id !in sensorListeners) {
                    sensorListeners[device.id] = startImu(device)
                }
            }
        }
        // A fresh list is assigned each time, so readers of the volatile field get a complete
        // snapshot.
        imuBuffers = sensorListeners.values.filterNotNull()
        val list = devices.mapIndexed { index, device ->
            var range = 0.0; var resolution = 0.0; var hasImu = false
            try {
                device.getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
                    hasImu = true
                    range = it.maximumRange.toDouble()
                    resolution = it.resolution.toDouble()
                }
            } catch (e: Exception) { }
            var battery = -1
            try {
                val batteryState = device.getBatteryState()
                // Capacity is a fraction scaled to a truncated percent, so 0.736 becomes 73. The
                // value stays -1 when no battery is present or the call throws.
                if (batteryState.isPresent()) battery = (batteryState.getCapacity() * 100).toInt()
            } catch (e: Exception) { }
            var motorCount = 0
            try { motorCount = device.getVibratorManager().getVibratorIds().size } catch (e: Exception) { }
            // An id whose startImu returned null still has a key in sensorListeners, so it reports
            // active and holds a slot. The slot is its position in insertion order, or -1 with no
            // key.
            mapOf(
                "id" to device.id,
                "key" to device.descriptor,
                "name" to device.name,
                "side" to if (device.productId == PID_L) "L" else "R",
                "active" to sensorListeners.containsKey(device.id),
                "slot" to (if (sensorListeners.containsKey(device.id)) sensorListeners.keys.indexOf(device.id) else -1),
                "order" to index,
                "hasImu" to hasImu,
                "range" to range,
                "resolution" to resolution,
                "battery" to battery,
                "rumble" to (motorCount > 0),
                "motors" to motorCount,
            )
        }
        resultCallback.invoke(mapOf("e" to "devices", "supported" to true, "list" to list))
    }

    override fun onInputDeviceRemoved(id: Int) {
        // A removed device can no longer be looked up, so this always republishes without an
        // isWelroLix check.
        publishDevices()
    }

    override fun onInputDeviceChanged(id: Int) {
        if (isWelroLix(InputDevice.getDevice(id))) publishDevices()
    }

    companion object {
        private const val VENDOR_ID = 0x057E
        const val PID_L = 0x2006
        private const val PID_R = 0x2007

        @JvmStatic
        fun isWelroLix(device: InputDevice?): Boolean =
            device != null && device.vendorId == VENDOR_ID &&
                (device.productId == PID_L || device.productId == PID_R)
    }
}
