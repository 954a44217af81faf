/*
 * Models one Bluetooth LE device. It keeps the latest advertisement and signal strength, and most
 * identity and state getters read from that advertisement. Each operation on the device becomes a
 * queue of command payloads on a CommandWriter, which seedLib runs with a timeout and returns as a
 * Completable. Pairing data lives in a DeviceKeyStore keyed by the device address:
 * UserCommandListener saves the derived admin key after a user command succeeds, and
 * readSecurityState refreshes or drops the stored broadcast key. Callers must set context and
 * seedLib, and call setAdvertisementDetails, before any getter that reads the lateinit
 * advertisement. Read operations fill their payload objects while the operation runs and build
 * results from them after it completes.
 */
package app.device2

import io.reactivex.subjects.PublishSubject
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.net.Uri
import android.util.Pair
import app.crypto.DeviceKeyStore
import app.crypto.PairedDevice
import app.crypto.PassphraseCipher
import app.device.DeviceType
import app.device.model.AttributeType
import app.device.payload.ByteArrayPayload
import app.device.payload.Command as CommandPayload
import app.device.payload.DeviceName
import app.device.payload.DualValueCommand
import app.device.payload.EmptyPayload
import app.device.payload.ModeCommand
import app.device.payload.RawBuffer
import app.device.payload.SingleValueCommand
import app.device.payload.UserCommand
import app.module.DeviceModule
import app.module.ModuleInfo
import app.payload.HexCodec
import app.payload.Logger.INSTANCE as Logger
import app.payload.Uint16
import app.payload.Uint8
import app.sensor.AdvertisementData
import R.OpCodes
import app.user.UserSlot
import ble.command.CommandWriter
import ble.shell.BleConnectionManager
import devices.ModuleType
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.nio.ByteOrder
import ota.update.OtaListener
import ota.update.OtaUpdater
import kotlin.reflect.KClass

/**
 * Two instances count as the same device only when they wrap equal BluetoothDevice objects and
 * share the same concrete class, so subclasses never equal each other.
 */
abstract class AbstractBleDevice(
    private val device: BluetoothDevice
) : DeviceModule {

    // just a variable containing millis of last advertisement detected on this device, can be used to compare for new arrived
    private val timestampSubject: BehaviorSubject<Long> = BehaviorSubject.createDefault(0L)
    /**
     * The subject starts at 0, so this returns 0 until the first advertisement arrives. The elvis
     * fallback only guards the nullable value type.
     */
    override fun getTimestamp(): Long =
        timestampSubject.value ?: 0L

    companion object {
        private val TAG = AbstractBleDevice::class.java.simpleName

        /**
         * The default timeout for makeOperation(writer) and for changePassword.
         */
        private const val TIMEOUT_MS = 10000L
        /**
         * Used by factorySetup and readSecurityState, both of which also pass syncTimer as true.
         */
        private const val SHORT_TIMEOUT_MS = 4000L
    }

    /**
     * The MAC address serves as the key for DeviceKeyStore entries and as the target of every
     * CommandWriter. It is also the second argument to derivePassphraseKey.
     */
    override fun getName(): String =
        device.address ?: ""

    override fun getLabel(): String =
        device.name ?: ""

    /**
     * This getter and the others that read advertisement throw
     * UninitializedPropertyAccessException until setAdvertisementDetails has run once.
     */
    override fun getProductCode(): Int =
        advertisement.manufacturerData.productCode.value

    /**
     * A missing status block in the advertisement reports UNKNOWN instead of failing.
     */
    override fun getAccessState(): DeviceType =
        advertisement.status?.mode ?: DeviceType.UNKNOWN

    open val firmwareRevision: Int
        get() = advertisement.manufacturerData.protocol.value

    open val hardwareRevision: Int
        get() = advertisement.manufacturerData.compatibility.value

    /**
     * getProductName reads the display name from this state, so it changes whenever a caller
     * reassigns this field.
     */
    open var connectionState: ModuleType = ModuleType.UNKNOWN

    override fun isPairedAsAdmin(): Boolean {
            // A new key store is built from context on each call, so context must already be set.
            // The result is true only when a stored pairing exists under the admin slot id.
            val keyStore = DeviceKeyStore(context)
            val pairedDevice = keyStore.loadDevice(name)
            return pairedDevice != null && pairedDevice.userId == UserSlot.ADMIN.id
        }

    override fun isPairedAsUser(): Boolean {
            // This is true only for a pairing under the user slot, so it and isPairedAsAdmin are never
            // both true.
            val keyStore = DeviceKeyStore(context)
            val pairedDevice = keyStore.loadDevice(name)
            return pairedDevice != null && pairedDevice.userId == UserSlot.USER.id
        }

    /**
     * readSecurityState compares this value with 0x10 to decide whether to skip the security read.
     */
    override fun getClassId(): Int =
        advertisement.manufacturerData.versionCode.value

    override fun getProductName(): String =
        connectionState.displayName

    override fun getModelId(): Int =
        advertisement.manufacturerData.modelId.value

    /**
     * Must be assigned before any key-store access or firmware update, because no constructor
     * argument sets it.
     */
    lateinit var context: Context
    open lateinit var seedLib: BleConnectionManager
    /**
     * Only this class or its subclasses can replace the advertisement. Outside code updates it
     * through setAdvertisementDetails.
     */
    open lateinit var advertisement: AdvertisementData
        protected set
    /**
     * Stays 0 until the first setAdvertisementDetails call and then holds the last reported value.
     */
    private var rssi: Int = 0
    override fun getRssi(): Int = rssi

    // id section
    private var moduleInfo: ModuleInfo? = null

    open val isAdvertisementValid: Boolean
        get() = advertisement.hasValidBroadcastKey()


    /**
     * The timestamp and rssi update on every call, even when the advertisement has not changed.
     * Callers can therefore compare timestamps to see that the device is still broadcasting.
     */
    fun setAdvertisementDetails(newAdvertisement: AdvertisementData, rssi: Int) {

        timestampSubject.onNext(System.currentTimeMillis())

        this.rssi = rssi
        val oldAdvertisement: AdvertisementData?
        oldAdvertisement = try {
            advertisement
        } catch (e: UninitializedPropertyAccessException) {
            null
        }

        // The comparison uses the advertisement's equals, and the reference is swapped only when
        // the content differs.
        if (newAdvertisement != oldAdvertisement) {
            advertisement = newAdvertisement
        }
    }

    /** Device Module implementation  */

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as AbstractBleDevice
        return device == that.device
    }

    override fun hashCode(): Int {
        return device.hashCode()
    }

    /**
     * Sends a single empty payload. After it succeeds, the security state is read again without
     * waiting, and both results and errors are discarded. If the reset device then answers
     * ACCESS_DENIED, the stored pairing is removed.
     */
    override fun factoryReset(): Completable {
        Logger.debug(TAG, "factoryReset: Start factory reset for $label")
        val operation = CommandWriter(name)
        val command = EmptyPayload()
        operation.enqueueCommand(command, false)
        return makeOperation(operation).doOnComplete {
            readSecurityState(DeviceKeyStore(context))
                .subscribe({ }, { })
        }
    }

    override fun setPublicAccessState(): Completable {
        return setModuleAccessState(DeviceType.PUBLIC)
    }

    override fun setPrivateAccessState(): Completable {
        return setModuleAccessState(DeviceType.PRIVATE)
    }

    /**
     * The check is purely local and sends nothing to the device.
     */
    override fun isValidAdminPassword(adminPassword: String): Boolean {
        Logger.debug(TAG, "isValidAdminPassword:")

        val keyStore = DeviceKeyStore(context)
        val pairedDevice = keyStore.loadDevice(name)
        if (pairedDevice == null) {
            return false
        }

        if (adminPassword.isEmpty()) {
            return false
        }

        val calculatedKey = PassphraseCipher.derivePassphraseKey(adminPassword, name)
        // The derived key is compared with the stored device key. An empty password or a
        // missing pairing is rejected first.
        if (!pairedDevice.deviceKey.contentEquals(calculatedKey)) {
            return false
        }

        return true
    }

    override fun changeName(name: String): Completable {
        // The parameter shadows the name property, so this.name is needed to address the writer to
        // the device's MAC address and not to the new name.
        val writer = CommandWriter(this.name)
        val command = makeNameCommand(name)
        writer.enqueueCommand(command, false)
        return makeOperation(writer)
    }

    /**
     * Queues three steps in order: the admin user command carrying the password-derived token, the
     * private access state, and the new name when one is given. On success, UserCommandListener
     * stores the admin key. On failure, the security state is re-read in the background so the key
     * store matches the device.
     */
    override fun factorySetup(newName: String?, password: String): Completable {

        Logger.verbose(TAG, "factorySetup: Start factory setup for $label, newName = $newName")
        val operation = CommandWriter(name)
        // The !! throws a NullPointerException when key derivation returns null, before anything
        // is queued.
        val userCommand = makeUserCommand(UserSlot.ADMIN.id, UserCommand.getRole3(), password)!!
        val command = SingleValueCommand()
        command.setValue(DeviceType.PRIVATE.code.toByte())

        operation.enqueueCommand(userCommand, true)
        operation.enqueueCommand(command, true)

        if (newName != null) {
            val nameCommand = makeNameCommand(newName)
            operation.enqueueCommand(nameCommand, false)
        }

        return makeOperation(operation, SHORT_TIMEOUT_MS, true)
            .doOnError {
                readSecurityState(DeviceKeyStore(context))
                    .subscribe({ }, { })
            }
    }

    override fun changePassword(userSlot: UserSlot, password: String): Completable {
        Logger.debug(TAG, "changePassword: Start change password for $label")
        val writer = CommandWriter(name)

        // Only the admin slot gets role 3. Because UserCommandListener stores a key only for role
        // 3, changing a user-slot password never writes to the key store.
        val userpass = makeUserCommand(
            userId = userSlot.id,
            level = if (userSlot == UserSlot.ADMIN) UserCommand.getRole3() else UserCommand.getRole2(),
            password = password
        )!!

        writer.enqueueCommand(userpass, false)
        return makeOperation(writer, TIMEOUT_MS, true)
    }

    /**
     * Each key becomes one DualValueCommand whose data byte comes from getSettingValue, with 0
     * when that is null. Each command's SettingsReadListener pushes a pair as its reply arrives,
     * and the subject completes or fails with the whole operation.
     */
    override fun readSettings(keys: List<AttributeType>): Observable<Pair<AttributeType, Byte>> {
        Logger.debug(TAG, "readSettings: read settings for $label, keys=${keys.toTypedArray().contentDeepToString()}")
        val readSubject = PublishSubject.create<Pair<AttributeType, Byte>>()
        val writer = CommandWriter(name)
        for (key in keys) {
            val command = DualValueCommand()
            command.setListener(SettingsReadListener(command, readSubject, key))

            val value = getSettingValue(key)
            writer.enqueueData(command, byteArrayOf(value ?: 0), false)
        }
        // The operation starts when readSettings is called, not on subscription. A PublishSubject
        // delivers only items emitted after a subscriber attaches.
        makeOperation(writer).subscribe(
            { readSubject.onComplete() },
            { throwable -> readSubject.onError(throwable) }
        )
        return readSubject.subscribeOn(Schedulers.io())
    }

    /**
     * The base mapping returns null for every key, so readSettings and saveSettings send key byte
     * 0 unless a subclass overrides this.
     */
    open fun getSettingValue(key: AttributeType): Byte? {
        return null
    }

    override fun saveSettings(settings: List<Pair<AttributeType, out Number>>): Completable {
        val writer = CommandWriter(name)
        for (setting in settings) {
            val byteKey: Byte = getSettingValue(setting.first) ?: 0
            Logger.verbose(TAG, "saveSettings: save settings for $label, key=$byteKey, value=${setting.second}")
            val command = DualValueCommand()
            // The value is narrowed with toByte, so it keeps only the low 8 bits. For example, 300
            // becomes 44, because 300 - 256 = 44.
            command.setValues(byteKey, setting.second.toByte())
            writer.enqueueCommand(command, false)
        }
        return makeOperation(writer)
    }

    override fun hasPasswordSet(userSlot: UserSlot): Single<Boolean> {
        Logger.debug(TAG, "hasPasswordSet: Checking is password is set for user slot: $userSlot")
        val operation = CommandWriter(name)
        val userManagment = UserCommand()
        // The slot id is the data byte. The device reply writes the slot's level into the same
        // UserCommand instance, which is read after the operation.
        operation.enqueueData(userManagment, byteArrayOf(userSlot.id), false)
        // andThen subscribes to the SingleSource only after the operation completes, so level
        // already holds the reply. A slot whose level is role 0 counts as having no password.
        return makeOperation(operation)
            .andThen(SingleSource<Boolean> { source ->
                source.onSuccess(userManagment.level != UserCommand.getRole0())
            })
    }

    override fun getModuleInfo(): Single<ModuleInfo> {
            // Once a read has succeeded, the cached result is returned with no new request.
            // Failures are not cached, so the next call asks the device again.
            val h = moduleInfo
            if (h != null) {
                return Single.just(h)
            }

            val operation = CommandWriter(name)
            val serialData = ModeCommand()
            val firmwareVersion = ByteArrayPayload()
            val libraryVersion = ByteArrayPayload()
            val patchId = ModeCommand()
            val channelId = ModeCommand()
            val hardwareId = ModeCommand()
            val otaId = ModeCommand()
            val vendorId = ModeCommand()

            // Eight read requests are queued, each a payload of the right kind plus one data byte
            // naming the field. Every reply fills its own payload object.
            operation.enqueueData(firmwareVersion, byteArrayOf(ByteArrayPayload.getFirmwareVersionKind()), false)
            operation.enqueueData(libraryVersion, byteArrayOf(ByteArrayPayload.getLibraryVersionKind()), false)
            operation.enqueueData(serialData, byteArrayOf(ModeCommand.getSerialNumberKind()), false)
            operation.enqueueData(patchId, byteArrayOf(ModeCommand.getPatchIdKind()), false)
            operation.enqueueData(channelId, byteArrayOf(ModeCommand.getChannelIdKind()), false)
            operation.enqueueData(hardwareId, byteArrayOf(ModeCommand.getHardwareIdKind()), false)
            operation.enqueueData(otaId, byteArrayOf(ModeCommand.getOtaIdKind()), false)
            operation.enqueueData(vendorId, byteArrayOf(ModeCommand.getVendorIdKind()), false)

            // Single.create reruns the whole operation for each subscriber until a result has been
            // cached.
            return Single.create<ModuleInfo> { subscriber ->
                makeOperation(operation).subscribe(
                    {
                        if (operation.status == OpCodes.SUCCESS) {
                            val info = ModuleInfo(0, 0, 0, null, null, null, null, null, null, null, null, null, null, null, null, 32767, null)
                            // Model, brand, protocol and compatibility ids come from the
                            // advertisement. The other fields come from the replies gathered by
                            // this operation.
                            info.setModelId(Uint8.FACTORY.fromInt(modelId).value)
                            info.setBrandId(Uint16.FACTORY.fromInt(productCode).value)
                            // The vendor id is read big-endian, but the patch id below is read
                            // little-endian.
                            info.setVendorId(Uint16.FACTORY.readFrom(vendorId.getBody(), ByteOrder.BIG_ENDIAN).value)
                            info.hardwareId = Uint8.FACTORY.fromBytes(hardwareId.getBody()).value
                            info.otaKeyId = Uint8.FACTORY.fromBytes(otaId.getBody()).value
                            info.channelId = Uint8.FACTORY.fromBytes(channelId.getBody()).value
                            info.patchId = Uint16.FACTORY.readFrom(patchId.getBody(), ByteOrder.LITTLE_ENDIAN).value
                            info.serialNumber = HexCodec.toHex(serialData.getBody())
                            info.setMacAddress(name)
                            info.firmwareVersion = formatFirmwareVersion(firmwareVersion.getBytes())
                            info.libraryVersion = formatFirmwareVersion(libraryVersion.getBytes())
                            info.protocolId = Uint8.FACTORY.fromInt(firmwareRevision).value
                            info.compatibilityId = Uint8.FACTORY.fromInt(hardwareRevision).value
                            moduleInfo = info
                            subscriber.onSuccess(info)
                        } else {
                            // The operation finished, but its status is not SUCCESS, so the Single
                            // fails.
                            subscriber.onError(Exception("${operation}.status"))
                        }
                    },
                    { subscriber.onError(Exception("timeout")) }
                )
            }
        }

    /** Module Internals  */

    private fun makeNameCommand(name: String): DeviceName {
        val command = DeviceName()
        command.setDeviceName(name)
        return command
    }

    /**
     * Returns null only when key derivation gives no token. The token is also handed to the
     * listener so it can be stored after the device accepts the command.
     */
    private fun makeUserCommand(userId: Byte, level: Byte, password: String): UserCommand? {
        val userManagmentCommand = UserCommand()
        userManagmentCommand.setType(userId)
        userManagmentCommand.level = level
        userManagmentCommand.setName(UserCommand.Companion.roleName(userId.toInt()))

        val token = PassphraseCipher.derivePassphraseKey(password, name)
        if (token == null) {
            return null
        }

        userManagmentCommand.setToken(token)
        userManagmentCommand.setListener(UserCommandListener(userId, level, this, token))
        return userManagmentCommand
    }

    /**
     * Reacts to the device's reply to a user command. Status 0 with role 3 saves a pairing holding
     * the owner's address, the slot id and the token as device key. Any other status is only
     * logged.
     */
    class UserCommandListener(
        private val userId: Byte,
        private val level: Byte,
        private val owner: AbstractBleDevice,
        private val token : ByteArray
    ) : CommandPayload.CommandListener {
        override fun onChanged(command: CommandPayload, status: Int) {

            if (status == 0) {
                Logger.debug(TAG, "userManagmentCommandListener success: status = 0 (OK) for userId = $userId")

                // an admin level means the sent password is the admin's, so its key is stored
                if (level == UserCommand.getRole3()) {
                    Logger.debug(TAG,"userManagmentCommandListener: user is admin - save in keyManager")
                    val keyStore = DeviceKeyStore(owner.context)
                    val pairedDevice = PairedDevice()
                    pairedDevice.address = owner.name
                    pairedDevice.userId = userId
                    pairedDevice.setDeviceKey(token)
                    keyStore.saveDevice(pairedDevice)
                }

            } else {
                Logger.error(TAG, "onCommandExecuted: userManagement.setShellCommandListener: status = $status")
            }
        }
    }

    /**
     * Looks up the payload of the given class in the advertisement's service data, or returns null
     * as the lookup decides.
     */
    fun getDeviceFeature(kClass: KClass<*>): CommandPayload? {
        return advertisement.serviceData.getCommand(kClass)
    }

    private fun setModuleAccessState(accessState: DeviceType): Completable {
        // The access state's code is narrowed to one byte and sent as a single-value command.
        val modeA = accessState.code.toByte()
        Logger.debug(TAG, "setModuleAccessState: Start setting access state = $modeA for $label")
        val writer = CommandWriter(name)
        val command = SingleValueCommand()
        command.setValue(modeA)
        writer.enqueueCommand(command, false)
        return makeOperation(writer)
    }

    /**
     * Bridges the updater's callbacks to the emitter. Start emits 0, progress emits each value,
     * finish completes the stream, and failure ends it with the error.
     */
    private fun sendFirmwareOta(
        context: Context,
        fwFileUri: Uri,
        emitter: ObservableEmitter<Int>
    ) {
        val updater = OtaUpdater(this, context)
        updater.setFwFileUri(fwFileUri)
        updater.setOtaListener(object : OtaListener {
            override fun onStart() {
                emitter.onNext(0)
            }

            override fun onFinish() {
                emitter.onComplete()
            }

            override fun onProgress(progress: Int) {
                emitter.onNext(progress)
            }

            override fun onFailure(error: Throwable) {
                emitter.onError(error)
            }
        })
        updater.initialize()
    }

    /**
     * Observable.create runs per subscription, so every subscriber builds a new OtaUpdater and
     * starts its own transfer.
     */
    override fun updateFirmware(context: Context, fwFileUri: Uri): Observable<Int> {
        return Observable.create<Int> { emitter ->
            sendFirmwareOta(context, fwFileUri, emitter)
        }
    }

    /**
     * Needs at least 9 bytes, or it returns an empty string. Bytes 0 and 1 are printed as-is, and
     * bytes 2-3 form a big-endian 16-bit number. For example, 1,2,1,44 with zeros after gives
     * "1.2.300".
     */
    private fun formatFirmwareVersion(input: ByteArray?): String {
        // Values of 9 or less get a leading zero, so 7 becomes "07".
        fun pad(b: Byte): String {
            return if (b > 9) {
                "$b"
            } else "0$b"
        }

        var output = ""
        if (input == null || input.size < 9) {
            return output
        }
        val builder = java.lang.StringBuilder()
        builder.append(input[0])
        builder.append('.')
        builder.append(input[1])
        builder.append('.')
        builder.append(Uint16.FACTORY.readFrom(input, 2, ByteOrder.BIG_ENDIAN).value)
        // The bracketed suffix appears only when byte 4, 5 or 6 is nonzero. Bytes 7 and 8 alone
        // never trigger it. For example, 3,4,7,8,1 in bytes 4-8 adds " (3.04.07 08:01)".
        if (input[4].toInt() != 0 || input[5].toInt() != 0 || input[6].toInt() != 0) {
            builder.append(" (")
            builder.append(input[4])
            builder.append('.')
            builder.append(pad(input[5]))
            builder.append('.')
            builder.append(pad(input[6]))
            builder.append(' ')
            builder.append(pad(input[7]))
            builder.append(':')
            builder.append(pad(input[8]))
            builder.append(')')
        }
        output = builder.toString()
        return output
    }

    /**
     * Uses the 10-second timeout with syncTimer false.
     */
    protected fun makeOperation(operation: CommandWriter): Completable {
        return makeOperation(operation, TIMEOUT_MS, false)
    }


    /**
     * Every operation in this class runs through here, so a subclass can override it to change how
     * commands are executed. seedLib must be set first.
     */
    open fun makeOperation(
        operation: CommandWriter,
        timeout: Long,
        syncTimer: Boolean
    ): Completable {
        return seedLib.executeOperation(operation, timeout, syncTimer)
    }

    /**
     * The writer is returned so callers can read its status. The callers in this class subscribe
     * and ignore it.
     */
    open fun readSecurityState(keyManager: DeviceKeyStore): Single<CommandWriter> {

        // Devices whose advertised version is below 0x10 get no security read at all. They receive
        // a fresh writer with status 0, the same code the read below treats as success, and the key
        // store is not touched.
        if (classId < 0x10) {
            val op = CommandWriter(name)
            op.status = 0
            return Single.just(op)
        }

        val operation = CommandWriter(name)
        val bkey = RawBuffer()
        // A RawBuffer is queued with no data. The reply fills it, and copyBuffer is read only
        // after the operation completes.
        operation.enqueueData(bkey, null, false)

        return makeOperation(operation, SHORT_TIMEOUT_MS, true)
            .doOnComplete {

                // A status of 0 stores the returned broadcast key, but only into a pairing that
                // already exists. ACCESS_DENIED drops the pairing. Any other code leaves the store
                // as it was.
                if (operation.status == 0) {
                    val pairedDevice = keyManager.loadDevice(name)
                    if (pairedDevice != null) {
                        pairedDevice.setBroadcastKey(bkey.copyBuffer())
                        keyManager.saveDevice(pairedDevice)
                    }
                } else if (operation.status == OpCodes.ACCESS_DENIED) {
                    keyManager.removeDevice(name)
                }

            }
            .toSingleDefault(operation)
    }

    /**
     * Emits one pair per reply, and only when the second value is present. The status argument is
     * ignored. The listener never completes the subject, because readSettings does that.
     */
    class SettingsReadListener : CommandPayload.CommandListener {
        private val dualValueCommand: DualValueCommand
        private val subject: PublishSubject<Pair<AttributeType, Byte>>

        constructor(command: DualValueCommand, subject: PublishSubject<Pair<AttributeType, Byte>>, attributeType: AttributeType) {
            dualValueCommand = command
            this.subject = subject
            this.attributeType = attributeType
        }

        override fun onChanged(command: CommandPayload, status: Int) {
            if (dualValueCommand.secondVal != null) {
                Logger.debug(TAG, "settings readed data=: ${dualValueCommand.secondVal}")
                subject.onNext(Pair.create(attributeType, dualValueCommand.secondVal))
            }
        }

        /**
         * Declared after the constructor but still assigned in it, which Kotlin allows for a val
         * with no initializer.
         */
        private val attributeType: AttributeType
    }
}
