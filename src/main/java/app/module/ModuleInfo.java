/*
 * Holds one module's identification and version data in a mutable value object: three int ids, six
 * strings and six nullable Integer ids. Both constructors fill it, and setters change most fields
 * afterwards. The masked constructor turns a bit mask into default values and delegates to the
 * primary one, which also allocates a four-byte buffer. Equality and hashing cover every field
 * except that buffer, while toString prints the numeric ids in hexadecimal and leaves out the two
 * library fields, so two instances that print alike may still be unequal.
 */
package app.module;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

/**
 * ModuleInfo. Identification and version data of a module.
 * @param modelId    - model identifier.
 * @param brandId    - brand identifier.
 * @param vendorId   - vendor identifier.
 * @param serialNumber - serial number of the module.
 * @param macAddress - mac address.
 * @param firmwareVersion   - module firmware version.
 * @param firmwareHash   - module firmware hash.
 * @param libraryVersion   - module library version.
 * @param libraryHash   - module library hash.
 * @param hardwareId   - module hardware identifier.
 * @param channelId  - channel identifier.
 * @param otaKeyId - ota key id.
 * @param patchId  - patch id.
 * @param protocolId   - protocol identifier.
 * @param compatibilityId   - compatibility identifier.
 */
public final class ModuleInfo {
    /**
     * modelId, brandId and vendorId are plain ints, so they default to 0 rather than null and are
     * compared with != in equals.
     */
    private int modelId;
    private int brandId;
    private int vendorId;
    private String serialNumber;
    private String macAddress;
    private String firmwareVersion;
    public final String getFirmwareVersion()
    {
        return this.firmwareVersion;
    }
    /**
     * firmwareHash has no setter, and neither has libraryHash, so both keep the values passed to
     * the constructor for the life of the instance.
     */
    private String firmwareHash;
    private String libraryVersion;
    private String libraryHash;
    /**
     * From here the ids are boxed Integers that may be null: toString prints null for them,
     * hashCode counts them as 0, and the masked constructor sets them to null when their bit is
     * set.
     */
    private Integer hardwareId;
    private Integer channelId;
    public final Integer getChannelId()
    {
        return this.channelId;
    }
    private Integer otaKeyId;
    private Integer patchId;
    private Integer protocolId;

    public final Integer getProtocolId()
    {
        return this.protocolId;
    }
    private Integer compatibilityId;

    public final Integer getCompatibilityId()
    {
        return this.compatibilityId;
    }
    /**
     * Allocated as four zero bytes by the primary constructor; it takes no part in equals,
     * hashCode or toString and has no accessor.
     */
    private byte[] buffer;

    public final Integer getHardwareId()
    {
        return this.hardwareId;
    }

    public final String getLibraryVersion()
    {
        return this.libraryVersion;
    }

    public final Integer getOtaKeyId()
    {
        return this.otaKeyId;
    }

    public final String getSerialNumber()
    {
        return this.serialNumber;
    }

    public final Integer getPatchId() {
        return this.patchId;
    }

    /**
     * Setters replace a field in place, and equals and hashCode read the current values, so
     * changing a field while the instance sits in a hash-based set or map leaves it filed under
     * its old hash.
     */
    public final void setBrandId(int brandId) {
        this.brandId = brandId;
    }



    public final void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public final void setCompatibilityId(Integer compatibilityId) {
        this.compatibilityId = compatibilityId;
    }

    public final void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public final void setHardwareId(Integer hardwareId) {
        this.hardwareId = hardwareId;
    }

    public final void setLibraryVersion(String libraryVersion) {
        this.libraryVersion = libraryVersion;
    }

    public final void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public final void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public final void setOtaKeyId(Integer otaKeyId) {
        this.otaKeyId = otaKeyId;
    }

    public final void setPatchId(Integer patchId) {
        this.patchId = patchId;
    }

    public final void setProtocolId(Integer protocolId) {
        this.protocolId = protocolId;
    }

    public final void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public final void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public String toString() {
        StringBuilder builder = (new StringBuilder()).append("ModuleInfo = {\n");
        // CharsKt.checkRadix(16) only validates the radix and returns 16, so each id is printed in
        // lowercase hex with no prefix: modelId 255 prints as ff, and a negative value such as -1
        // keeps its sign and prints as -1.
        String str = Integer.toString(this.modelId, CharsKt.checkRadix(16));
        String modelId = "\tmodelId: "+str+",\n";
        String str2 = Integer.toString(this.brandId, CharsKt.checkRadix(16));
        String brandId = "\tbrandId: "+str2+",\n";
        String str3 = Integer.toString(this.vendorId, CharsKt.checkRadix(16));
        String vandorId = "\tvendorId: "+str3+",\n";
        String serialNumber = "\tserialNumber: "+this.serialNumber+",\n";
        String macAddress = "\tmacAddress: "+this.macAddress+",\n";
        String firmwareVersion = "\tfirmwareVersion: "+this.firmwareVersion+",\n";
        String firmwareHash = "\tfirmwareHash: "+this.firmwareHash+",\n";
        // A null Integer id, as in a demo module's info, prints as null.
        String str4 = this.hardwareId == null ? null : Integer.toString(this.hardwareId, CharsKt.checkRadix(16));
        String hardwareId = "\thardwareId: "+str4+",\n";
        String str5 = this.channelId == null ? null : Integer.toString(this.channelId, CharsKt.checkRadix(16));
        String channelId = "\tchannelId: "+str5+",\n";
        String str6 = this.otaKeyId == null ? null : Integer.toString(this.otaKeyId, CharsKt.checkRadix(16));
        String otaKeyId = "\totaKeyId: "+str6+",\n";
        String str7 = this.patchId == null ? null : Integer.toString(this.patchId, CharsKt.checkRadix(16));
        String patchId = "\tpatchId: "+str7+",\n";
        String str8 = this.protocolId == null ? null : Integer.toString(this.protocolId, CharsKt.checkRadix(16));
        String protocolId = "\tprotocolId: "+str8+",\n";
        String str9 = this.compatibilityId == null ? null : Integer.toString(this.compatibilityId, CharsKt.checkRadix(16));
        String compatibilityId = "\tcompatibilityId: "+str9+",\n";
        // Lines are appended in declaration order, each tab-indented and ending with a comma;
        // libraryVersion, libraryHash and buffer are never printed, and the text opened by the
        // header line is not closed.
        StringBuilder builder2 = builder.append(modelId).append(brandId).append(vandorId).append(serialNumber).append(macAddress).append(firmwareVersion).append(firmwareHash).append(hardwareId).append(channelId).append(otaKeyId).append(patchId).append(protocolId).append(compatibilityId);

        return builder2.toString();
    }

    /**
     * Stores every argument as given, with no null or range checks, and gives each instance its
     * own buffer.
     */
    public ModuleInfo(int modelId, int brandId, int vendorId, String serialNumber, String macAddress, String firmwareVersion, String firmwareHash, String libraryVersion, String libraryHash, Integer hardwareId, Integer channelId, Integer otaKeyId, Integer patchId, Integer protocolId, Integer compatibilityId) {
        super();
        this.modelId = modelId;
        this.brandId = brandId;
        this.vendorId = vendorId;
        this.serialNumber = serialNumber;
        this.macAddress = macAddress;
        this.firmwareVersion = firmwareVersion;
        this.firmwareHash = firmwareHash;
        this.libraryVersion = libraryVersion;
        this.libraryHash = libraryHash;
        this.hardwareId = hardwareId;
        this.channelId = channelId;
        this.otaKeyId = otaKeyId;
        this.patchId = patchId;
        this.protocolId = protocolId;
        this.compatibilityId = compatibilityId;
        this.buffer = new byte[4];
    }


    /**
     * Fields are checked in declaration order and the method returns false at the first mismatch;
     * the buffer is never compared.
     */
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        } else if(!(that instanceof ModuleInfo)) {
            return false;
        }
        ModuleInfo other = (ModuleInfo) that;

        if(this.modelId != other.modelId) {
            return false;
        }
        else if(this.brandId != other.brandId) {
            return false;
        }
        else if(this.vendorId != other.vendorId) {
            return false;
        }
        else if(!Intrinsics.areEqual(this.serialNumber, other.serialNumber)) {
            return false;
        }
        else if(!Intrinsics.areEqual(this.macAddress, other.macAddress)) {
            return false;
        }
        else if(!Intrinsics.areEqual(this.firmwareVersion, other.firmwareVersion)) {
            return false;
        }
        else if(!Intrinsics.areEqual(this.firmwareHash, other.firmwareHash)) {
            return false;
        }
        else if(!Intrinsics.areEqual(this.libraryVersion, other.libraryVersion)) {
            return false;
        }
        else if(!Intrinsics.areEqual(this.libraryHash, other.libraryHash)) {
            return false;
        }
        else if(!Intrinsics.areEqual(this.hardwareId, other.hardwareId)) {
            return false;
        }
        else if(!Intrinsics.areEqual(this.channelId, other.channelId)) {
            return false;
        }
        else if(!Intrinsics.areEqual(this.otaKeyId, other.otaKeyId)) {
            return false;
        }
        else if(!Intrinsics.areEqual(this.patchId, other.patchId)) {
            return false;
        }
        else if(!Intrinsics.areEqual(this.protocolId, other.protocolId)) {
            return false;
        }
        else if(!Intrinsics.areEqual(this.compatibilityId, other.compatibilityId)) {
            return false;
        }
        return true;
    }

    /**
     * hashCode reads the same fifteen fields as equals, so equal instances always produce equal
     * hashes.
     */
    public int hashCode() {
        int modelHash = this.modelId;
        int brandHash = this.brandId;
        int vendorHash = this.vendorId;
        // The six String fields are dereferenced directly, so this method needs all of them
        // non-null, whereas equals accepts null there.
        int serialHash = this.serialNumber.hashCode();
        int macHash = this.macAddress.hashCode();
        int firmwareVersionHash = this.firmwareVersion.hashCode();
        int firmwareHashHash = this.firmwareHash.hashCode();
        int libraryVersionHash = this.libraryVersion.hashCode();
        int libraryHashHash = this.libraryHash.hashCode();
        // A null Integer id adds 0, the same as an id whose hashCode is 0, which only affects
        // distribution, not correctness.
        int hardwareHash = this.hardwareId == null ? 0 : this.hardwareId.hashCode();
        int channelHash = this.channelId == null ? 0 : this.channelId.hashCode();
        int otaKeyHash = this.otaKeyId == null ? 0 : this.otaKeyId.hashCode();
        int patchHash = this.patchId == null ? 0 : this.patchId.hashCode();
        int protocolHash = this.protocolId == null ? 0 : this.protocolId.hashCode();
        int compatibilityHash = this.compatibilityId == null ? 0 : this.compatibilityId.hashCode();
        // Horner form of the 31-multiplier hash over fifteen values, with int overflow wrapping
        // silently: for modelId 1 and brandId 2 the first step gives 1 * 31 + 2 = 33, and
        // vendorHash is then added to 33 * 31 = 1023.
        return (((((((((((((modelHash * 31 + brandHash) * 31 + vendorHash) * 31 + serialHash) * 31 + macHash) * 31 + firmwareVersionHash) * 31 + firmwareHashHash) * 31 + libraryVersionHash) * 31 + libraryHashHash) * 31 + hardwareHash) * 31 + channelHash) * 31 + otaKeyHash) * 31 + patchHash) * 31 + protocolHash) * 31 + compatibilityHash;
    }

    // Default-argument constructor: each set bit in mask replaces the matching argument by its default.
    public ModuleInfo(int modelId, int brandId, int vendorId, String serialNumber, String macAddress, String firmwareVersion, String firmwareHash, String libraryVersion, String libraryHash, Integer hardwareId, Integer channelId, Integer otaKeyId, Integer patchId, Integer protocolId, Integer compatibilityId, int mask, DefaultConstructorMarker marker) {
        // Bit k, of value 2 to the power k, matches the parameter at index k counting from zero:
        // ints fall back to 0, strings to the empty string, Integers to null. For mask 24576 =
        // 8192 + 16384 only protocolId and compatibilityId become null and every other argument
        // passes through; a mask of 0 passes everything through, and marker is never read.
        this((mask & 1) != 0 ? 0 : modelId,
                (mask & 2) != 0 ? 0 : brandId,
                (mask & 4) != 0 ? 0 : vendorId,
                (mask & 8) != 0 ? "" : serialNumber,
                (mask & 16) != 0 ? "" : macAddress,
                (mask & 32) != 0 ? "" : firmwareVersion,
                (mask & 64) != 0 ? "" : firmwareHash,
                (mask & 128) != 0 ? "" : libraryVersion,
                (mask & 256) != 0 ? "" : libraryHash,
                (mask & 512) != 0 ? null : hardwareId,
                (mask & 1024) != 0 ? null : channelId,
                (mask & 2048) != 0 ? null : otaKeyId,
                (mask & 4096) != 0 ? null : patchId,
                (mask & 8192) != 0 ? null : protocolId,
                (mask & 16384) != 0 ? null : compatibilityId);
    }

}
