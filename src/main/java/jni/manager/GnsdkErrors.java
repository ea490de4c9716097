/*
 * Builds and takes apart packed 32-bit status values in which bit 31 marks severity, bits 28–30
 * hold a version, bits 16–23 a package id and bits 0–15 a code within that package. Package ids
 * and base codes are plain static ints, and each package block combines one package id with one
 * base code through GNSDKERR_MAKE_ERROR (severity set) or GNSDKERR_MAKE_WARNING (severity clear),
 * both writing version 1, while the class initializes. The three public extractors reverse the
 * packing, so a caller can compare a returned value with a constant or read its package, code and
 * severity separately. Values named NoError are plain 0 and carry no package, version or severity.
 */
package jni.manager;

/**
 * Every packed value and every extractor is static, but the public final int fields declared
 * without static, such as GNSDK_ERROR_VERSION and the severity values, belong to an instance, so
 * reading them needs an object.
 */
public class GnsdkErrors {
	/**
	 * Severity takes the single top bit, so a set severity bit also makes the value negative as a
	 * Java int.
	 */
	private static final int GNSDKERR_SEV_OFFSET = 31;
	private static final int GNSDKERR_SEV_SIZE = 1;
	private static final int GNSDKERR_VER_OFFSET = 28;
	/**
	 * The package id sits in bits 16–23 (offset 16, size 8), which holds 0..255; every package id
	 * in this class, up to GNSDKERR_MAX_PKG_ID = 253, fits there.
	 */
	private static final int GNSDKERR_PKG_OFFSET = 16;
	private static final int GNSDKERR_PKG_SIZE = 8;
	private static final int GNSDKERR_CODE_OFFSET = 0;
	/**
	 * Evaluates to 16: the code field runs from bit 0 up to where the package field starts, so
	 * codes range over 0..65535, and the largest code defined here, 1537, fits.
	 */
	private static final int GNSDKERR_CODE_SIZE = GNSDKERR_PKG_OFFSET-GNSDKERR_CODE_OFFSET;
	/**
	 * Matches the version both packing methods write: 0x10000000 and 0x90000000 each hold 1 in
	 * bits 28–30.
	 */
	public final int GNSDK_ERROR_VERSION = 1;
	
	/**
	 * Severity as it reads after shifting bit 31 down: GNSDKERR_SEVERE returns true exactly when
	 * that bit is 1, the FAILURE value.
	 */
	public final int GNSDK_SEVERITY_WARNING = 0;
	public final int GNSDK_SEVERITY_FAILURE = 1;
	/**
	 * Shift binds looser than subtraction, so this is ((1 << 1) - 1) << 31 = 1 << 31 = 0x80000000,
	 * the int sign bit.
	 */
	private static final int GNSDKERR_SEV_MASK = (1 << GNSDKERR_SEV_SIZE) - 1 << GNSDKERR_SEV_OFFSET;
	/**
	 * Covers bits 28–30 (0x70000000), the VER_SIZE bits starting at VER_OFFSET; none of the three
	 * extractors reads this field, so reading the version means masking with it and shifting right
	 * by 28.
	 */
	public final int GNSDKERR_VER_MASK = 1879048192;
	private final int GNSDKERR_VER_SIZE = 3;
	/**
	 * ((1 << 8) - 1) << 16 = 0x00FF0000, selecting bits 16–23.
	 */
	private static final int GNSDKERR_PKG_MASK = (1 << GNSDKERR_PKG_SIZE) - 1 << GNSDKERR_PKG_OFFSET;
	/**
	 * ((1 << 16) - 1) << 0 = 0x0000FFFF, selecting bits 0–15.
	 */
	private static final int GNSDKERR_CODE_MASK = (1 << GNSDKERR_CODE_SIZE) - 1 << GNSDKERR_CODE_OFFSET;
	
	public final int GNSDKERR_CODE_RANGE = 131071;
	public final int GNSDKERR_PKG_RANGE = 511;
	public final int GNSDKERR_VER_RANGE = 15;
	public final int GNSDKERR_SEV_RANGE = 3;
	
	private final int GNSDKERR_MAX_PACKAGE_STRING = 32;
	private final int GNSDKERR_MAX_CODE_STRING = 64;
	public final int GNSDKERR_MAX_MESSAGE_STRING = 160;
	
	
	// severity bit set, error version 1
	private static int GNSDKERR_MAKE_ERROR(int package_id, int code) {
		// Neither argument is masked, so package_id must stay within 0..255 and code within
		// 0..65535 or they spill into the neighboring fields. For SDKManager (128) and InvalidArg
		// (1): 0x90000000 | 0x00800000 | 1 = 0x90800001, which as an int is -1870659583.
		return 0x90000000 | package_id << GNSDKERR_PKG_OFFSET | code << GNSDKERR_CODE_OFFSET;
	} 
	// severity bit clear, error version 1
	private static int GNSDKERR_MAKE_WARNING(int package_id, int code) {
		// Same packing without bit 31, so the result stays positive for in-range inputs.
		// SDKManager (128) with NotFound (3) gives 0x10800003, which differs from the matching
		// error 0x90800003 only in the severity bit.
		return 0x10000000 | package_id << GNSDKERR_PKG_OFFSET | code << GNSDKERR_CODE_OFFSET;
	} 
	
	/**
	 * Returns the low 16 bits; the field mask already limits the value to 0..65535, so the
	 * trailing 0x1ffff leaves it unchanged. For 0x90800001 the result is 1, and a warning and an
	 * error built from the same base code give the same result.
	 */
	public static int GNSDKERR_ERROR_CODE(int error) {
		return ((error&GNSDKERR_CODE_MASK)>>GNSDKERR_CODE_OFFSET)&0x1ffff;
	}
	/**
	 * Masking before the shift clears bit 31, so the signed >> brings in no sign bits and the
	 * result always lies in 0..255. For 0x90800001 it returns 0x80 = 128, the SDKManager id.
	 */
	public static int GNSDKERR_PKG_ID(int error) {
		return ((error&GNSDKERR_PKG_MASK)>>GNSDKERR_PKG_OFFSET)&0x1ff;
	}
	/**
	 * The signed >> turns a set sign bit into -1 rather than 1, which is why the test is != 0 and
	 * not == 1. 0x90800001 gives -1 and true, 0x10800003 gives 0 and false, and 0, the value of
	 * every NoError, gives false.
	 */
	public static boolean GNSDKERR_SEVERE(int error) {
		return ((error&GNSDKERR_SEV_MASK)>>GNSDKERR_SEV_OFFSET) != 0 ? true : false;
	}
	
	// package ids
	private static int GNSDKERR_BASE_PKG_ID = 128;
	/**
	 * Evaluates to 253, so package ids here run from 128 to 253, all inside the 8-bit package
	 * field.
	 */
	public static int GNSDKERR_MAX_PKG_ID = GNSDKERR_BASE_PKG_ID + 125;
	
	/**
	 * Each package id is base 128 plus an offset; these ids are private, so code outside the class
	 * recovers a package from a value with GNSDKERR_PKG_ID and compares the number, 128 for this
	 * one.
	 */
	private static int GNSDKPKG_SDKManager = (GNSDKERR_BASE_PKG_ID + 0);
	private static int GNSDKPKG_MusicID = (GNSDKERR_BASE_PKG_ID + 1);
	private static int GNSDKPKG_MusicID_File = (GNSDKERR_BASE_PKG_ID + 2);
	private static int GNSDKPKG_Link = (GNSDKERR_BASE_PKG_ID + 4);
    /**
     * VideoID is 133 (0x85); offset 3 is not assigned in this list.
     */
    private static int GNSDKPKG_VideoID = (GNSDKERR_BASE_PKG_ID + 5);
	private static int GNSDKPKG_Submit = (GNSDKERR_BASE_PKG_ID + 6);
	private static int GNSDKPKG_StreamID = (GNSDKERR_BASE_PKG_ID + 7);
	/**
	 * SQLite and DSP take offsets 32 and 33, giving ids 160 (0xA0) and 161 (0xA1), apart from the
	 * 128..137 ids above.
	 */
	private static int GNSDKPKG_SQLite = (GNSDKERR_BASE_PKG_ID + 32);
	private static int GNSDKPKG_DSP = (GNSDKERR_BASE_PKG_ID + 33);
	/**
	 * Declared after SQLite and DSP but its id is 137 (0x89); ids are compared by value, so their
	 * order in this list has no effect.
	 */
	private static int GNSDKPKG_Playlist = (GNSDKERR_BASE_PKG_ID + 9);
	
	/**
	 * APP_START and APP_MAX bound ids 192 (128 + 64) through 253, above every package id that the
	 * blocks below pack.
	 */
	public static int GNSDKPKG_ID_APP_START = (GNSDKERR_BASE_PKG_ID + 64);
	public static int GNSDKPKG_ID_APP_MAX = (GNSDKERR_MAX_PKG_ID);
	
	// error codes
	private static int GNSDKERR_BASE_CODE = (0);
	
	/**
	 * Base codes carry no package and go straight into the 16-bit code field. Every *_NoError
	 * below copies this 0 directly instead of packing it, so success is 0 in every package and
	 * never has the version or severity bits set.
	 */
	public static int GNSDKERR_NoError = (GNSDKERR_BASE_CODE + 0);
	public static int GNSDKERR_InvalidArg = (GNSDKERR_BASE_CODE + 1);
	public static int GNSDKERR_NoMemory = (GNSDKERR_BASE_CODE + 2);
	public static int GNSDKERR_NotFound = (GNSDKERR_BASE_CODE + 3);
	public static int GNSDKERR_IOError = (GNSDKERR_BASE_CODE + 4);
    public static int GNSDKERR_ReadOnly = (GNSDKERR_BASE_CODE + 5);
	public static int GNSDKERR_Busy = (GNSDKERR_BASE_CODE + 6);
	public static int GNSDKERR_NotInited = (GNSDKERR_BASE_CODE + 7);
	public static int GNSDKERR_BufferTooSmall = (GNSDKERR_BASE_CODE + 8);
	public static int GNSDKERR_InvalidFormat = (GNSDKERR_BASE_CODE + 9);
	public static int GNSDKERR_InitFailed = (GNSDKERR_BASE_CODE + 10);
	public static int GNSDKERR_UnsupportedFunctionality = (GNSDKERR_BASE_CODE + 11);
	public static int GNSDKERR_InvalidData = (GNSDKERR_BASE_CODE + 12);
	public static int GNSDKERR_InvalidCall = (GNSDKERR_BASE_CODE + 13);
	/**
	 * Codes 60–63 close the generic block; later groups start at 64, 128, 192 and so on, separate
	 * numeric ranges within the same code field.
	 */
	public static int GNSDKERR_Unexpected = (GNSDKERR_BASE_CODE + 60);
	public static int GNSDKERR_IckyError = (GNSDKERR_BASE_CODE + 61);
	public static int GNSDKERR_Unknown = (GNSDKERR_BASE_CODE + 62);
	public static int GNSDKERR_LibraryNotLoaded = (GNSDKERR_BASE_CODE + 63);
	
	
// file and folder level errors
    public static int GNSDKERR_FileInvalidAccess = (GNSDKERR_BASE_CODE + 64);
	/**
	 * File-level codes occupy 64..72; MIDFERR_IdentExists and SQLITEERR_InvalidStorageLocation
	 * below pack FileExists (66) and FileInvalidfolder (71).
	 */
	public static int GNSDKERR_FileNotFound = (GNSDKERR_BASE_CODE + 65);
	public static int GNSDKERR_FileExists = (GNSDKERR_BASE_CODE + 66);
	public static int GNSDKERR_FileNoSpace = (GNSDKERR_BASE_CODE + 67);
	public static int GNSDKERR_FileTooManyOpen = (GNSDKERR_BASE_CODE + 68);
	public static int GNSDKERR_FileInvalidHandle = (GNSDKERR_BASE_CODE + 69);
	public static int GNSDKERR_FileInvalidName = (GNSDKERR_BASE_CODE + 70);
	public static int GNSDKERR_FileInvalidfolder = (GNSDKERR_BASE_CODE + 71);
	public static int GNSDKERR_FileTooLarge = (GNSDKERR_BASE_CODE + 72);
	
	// comm errors - network fails etc...
    public static int GNSDKERR_NoMoreConnections = (GNSDKERR_BASE_CODE + 128);
	/**
	 * Communication codes run 128..138. GNSDKERR_Unsupported (131) is a different number from
	 * GNSDKERR_UnsupportedFunctionality (11), and the package blocks use one or the other for
	 * their Unsupported values.
	 */
	public static int GNSDKERR_CommInvalidAddress = (GNSDKERR_BASE_CODE + 129);
	public static int GNSDKERR_CommInvalidHandle = (GNSDKERR_BASE_CODE + 130);
	public static int GNSDKERR_Unsupported = (GNSDKERR_BASE_CODE + 131);
	public static int GNSDKERR_Timeout = (GNSDKERR_BASE_CODE + 132);
	public static int GNSDKERR_HTTPClientError = (GNSDKERR_BASE_CODE + 133);
	public static int GNSDKERR_HTTPServerError = (GNSDKERR_BASE_CODE + 134);
	public static int GNSDKERR_HTTPCancelled = (GNSDKERR_BASE_CODE + 135);
	public static int GNSDKERR_ConnectionRefused = (GNSDKERR_BASE_CODE + 136);
	public static int GNSDKERR_HTTPInvalidHeaderFormat = (GNSDKERR_BASE_CODE + 137);
	public static int GNSDKERR_HTTPMovedError = (GNSDKERR_BASE_CODE + 138);


	// * algorithem level errors
	public static int GNSDKERR_UnsupportedAlg = (GNSDKERR_BASE_CODE + 192);
	public static int GNSDKERR_BadXMLFormat = (GNSDKERR_BASE_CODE + 193);
	public static int GNSDKERR_UnknownVersion = (GNSDKERR_BASE_CODE + 194);
	public static int GNSDKERR_DataError = (GNSDKERR_BASE_CODE + 195);
	/**
	 * 196 is packed by the MusicID, VideoID and Submit InvalidTOC values, each under its own
	 * package id.
	 */
	public static int GNSDKERR_InvalidTOC = (GNSDKERR_BASE_CODE + 196);


	// * query level errors - can happen for syntax problems or from the CDS
    public static int GNSDKERR_SyntaxError = (GNSDKERR_BASE_CODE + 288);
	public static int GNSDKERR_IllegalCharacter = (GNSDKERR_BASE_CODE + 289);
	public static int GNSDKERR_UnexpectedEndOfInput = (GNSDKERR_BASE_CODE + 290);
    public static int GNSDKERR_NothingAtPath = (GNSDKERR_BASE_CODE + 291);
	public static int GNSDKERR_DisallowedStructure = (GNSDKERR_BASE_CODE + 292);
                    //  XML structure is incompatible with rules for a
                            // * query value.  
						


	// * communications level errors
                       
	public static int GNSDKERR_WrongServerPublicKey = (GNSDKERR_BASE_CODE + 352);
					
	public static int GNSDKERR_WrongClientPublicKey = (GNSDKERR_BASE_CODE + 353);

	public static int GNSDKERR_ServerError = (GNSDKERR_BASE_CODE + 354);

	public static int GNSDKERR_ServerEncryptionError = (GNSDKERR_BASE_CODE + 355);
						
	public static int GNSDKERR_MaxRedirects = (GNSDKERR_BASE_CODE + 356);

	/**
	 * InvalidClientID, InvalidUserID and QuotaExceeded (357–359) are packed by several package
	 * blocks below; their packed values differ by package while GNSDKERR_ERROR_CODE returns the
	 * same number for each.
	 */
	public static int GNSDKERR_InvalidClientID = (GNSDKERR_BASE_CODE + 357);

	public static int GNSDKERR_InvalidUserID = (GNSDKERR_BASE_CODE + 358);

	public static int GNSDKERR_QuotaExceeded = (GNSDKERR_BASE_CODE + 359);


	// * operation abort
	public static int GNSDKERR_Aborted = (GNSDKERR_BASE_CODE + 416);
					
	/**
	 * 417 is packed only by MIDFERR_NotReady, giving 0x908201A1.
	 */
	public static int GNSDKERR_NotReady = (GNSDKERR_BASE_CODE + 417);

	public static int GNSDKERR_NothingToDo = (GNSDKERR_BASE_CODE + 418);
					
	public static int GNSDKERR_InvalidInputObject = (GNSDKERR_BASE_CODE + 419);
					
	public static int GNSDKERR_InsufficientInputData = (GNSDKERR_BASE_CODE + 420);
		
	// * these represent the err_ids in the ICKY error responses
	public static int GNSDKERR_CorruptEncryptData = (GNSDKERR_BASE_CODE + 512);      
	/**
	 * Codes 512..521 form their own block; the *_IckyError values below pack generic code 61, not
	 * a code from this block.
	 */
	public static int GNSDKERR_CorruptCompressData = (GNSDKERR_BASE_CODE + 513);     
	public static int GNSDKERR_CommandError = (GNSDKERR_BASE_CODE + 514); 		
	public static int GNSDKERR_ClientCompression = (GNSDKERR_BASE_CODE + 515); 		
	public static int GNSDKERR_ClientEncryption = (GNSDKERR_BASE_CODE + 516); 		
	public static int GNSDKERR_GEMPError = (GNSDKERR_BASE_CODE + 517); 	
	public static int GNSDKERR_UnknownResponseCode = (GNSDKERR_BASE_CODE + 518); 	
	public static int GNSDKERR_ClientError = (GNSDKERR_BASE_CODE + 519); 			
	public static int GNSDKERR_GeneralError = (GNSDKERR_BASE_CODE + 520); 			
	/**
	 * 521 is packed by the SDKManager, Link and Submit IncorrectUsage values.
	 */
	public static int GNSDKERR_IncorrectUsage = (GNSDKERR_BASE_CODE + 521); 		

	                                       
	// * download errors
	public static int GNSDKERR_UnknownCompressionType = (GNSDKERR_BASE_CODE + 576);


	// * resources errors
	public static int GNSDKERR_TooMany = (GNSDKERR_BASE_CODE + 640);
	/**
	 * Resource codes run 640..645; ThreadTerminated (645) is packed by both a MusicID_File error
	 * and its warning.
	 */
	public static int GNSDKERR_Deadlock = (GNSDKERR_BASE_CODE + 641);
	public static int GNSDKERR_NoResources = (GNSDKERR_BASE_CODE + 642);
	public static int GNSDKERR_Interrupted = (GNSDKERR_BASE_CODE + 643);
	public static int GNSDKERR_PermissionError = (GNSDKERR_BASE_CODE + 644);
	public static int GNSDKERR_ThreadTerminated = (GNSDKERR_BASE_CODE + 645);


    public static int GNSDKERR_ListInvalidFile = (GNSDKERR_BASE_CODE + 720);
	public static int GNSDKERR_ListUnavailable = (GNSDKERR_BASE_CODE + 721);
	public static int GNSDKERR_ListInvalidLevel = (GNSDKERR_BASE_CODE + 722);
	public static int GNSDKERR_LocaleNotSet = (GNSDKERR_BASE_CODE + 723);
    /**
     * Its value is 672, inside neither the 640..645 block above nor the 720..723 codes beside it;
     * only the number reaches the code field, and no other code here uses 672.
     */
    public static int GNSDKERR_TranscriptionLangNotSet = (GNSDKERR_BASE_CODE + 672);
	
	
	
	// handle errors (mh*, gh*)
	public static int GNSDKERR_HandleObjectInvalid = (GNSDKERR_BASE_CODE + 800);
	/**
	 * Handle codes run 800..802 and are packed as HandleObjectInvalid, WrongType and Mismatch
	 * values in the package blocks.
	 */
	public static int GNSDKERR_HandleObjectWrongType = (GNSDKERR_BASE_CODE + 801);
	public static int GNSDKERR_HandleObjectMismatch = (GNSDKERR_BASE_CODE + 802);
	

	// * Used for error messages
	public static int GNSDKERR_MissingField = (GNSDKERR_BASE_CODE + 832);
	/**
	 * 832..834 are packed by Submit only; NotEditable (834) appears there as both a warning and an
	 * error.
	 */
	public static int GNSDKERR_InvalidContents = (GNSDKERR_BASE_CODE + 833);
	public static int GNSDKERR_NotEditable = (GNSDKERR_BASE_CODE + 834);
	
	// handles 
	public static int GNSDKERR_DataCorruption = (GNSDKERR_BASE_CODE + 864);
	/**
	 * 865 is what the *_OutOfRange values below pack, so their code field reads IndexOutOfRange.
	 */
	public static int GNSDKERR_IndexOutOfRange = (GNSDKERR_BASE_CODE + 865);
	public static int GNSDKERR_WrongValueType = (GNSDKERR_BASE_CODE + 866);
	public static int GNSDKERR_BadKeyValue = (GNSDKERR_BASE_CODE + 867);
	public static int GNSDKERR_LateDataUpdate = (GNSDKERR_BASE_CODE + 868);
	public static int GNSDKERR_DoDefaultProcessing = (GNSDKERR_BASE_CODE + 869);
	public static int GNSDKERR_InvalidPath = (GNSDKERR_BASE_CODE + 870);
	public static int GNSDKERR_SetsIncompatible = (GNSDKERR_BASE_CODE + 871);
	public static int GNSDKERR_DuplicateValue = (GNSDKERR_BASE_CODE + 872);
	
	/**
	 * 928 and 929; only InvalidUTF8 is packed by the package blocks below.
	 */
	public static int GNSDKERR_InvalidUTF8 = (GNSDKERR_BASE_CODE + 928);
	public static int GNSDKERR_InvalidUCS2 = (GNSDKERR_BASE_CODE + 929);

	/**
	 * 1024..1029 and 1040..1041; the QueryError, CDSError and CommunicationsError values in most
	 * package blocks pack codes from here.
	 */
	public static int GNSDKERR_CommunicationsError = (GNSDKERR_BASE_CODE + 1024);
	public static int GNSDKERR_QueryError = (GNSDKERR_BASE_CODE + 1025);
	public static int GNSDKERR_CDSError = (GNSDKERR_BASE_CODE + 1026);
	public static int GNSDKERR_DataEncodeError = (GNSDKERR_BASE_CODE + 1027);
	public static int GNSDKERR_CompressionError = (GNSDKERR_BASE_CODE + 1028);
	public static int GNSDKERR_EncryptionError = (GNSDKERR_BASE_CODE + 1029);
	public static int GNSDKERR_InvalidKey = (GNSDKERR_BASE_CODE + 1040);
	public static int GNSDKERR_InvalidSignature = (GNSDKERR_BASE_CODE + 1041);
	
	
// errors relating to expired user licenses
	public static int GNSDKERR_LicenseInvalid = (GNSDKERR_BASE_CODE + 1056);
	/**
	 * License codes run 1056..1059; LicenseInvalid (1056) is packed only by
	 * SDKMGRERR_LicenseInvalid, giving 0x90800420.
	 */
	public static int GNSDKERR_LicenseDisallowed = (GNSDKERR_BASE_CODE + 1057);
	public static int GNSDKERR_LicenseExpired = (GNSDKERR_BASE_CODE + 1058);
	public static int GNSDKERR_LicenseTrialExpired = (GNSDKERR_BASE_CODE + 1059);												
						
	/**
	 * SilentAudio (1089) is packed only by SUBMITERR_SilentAudio.
	 */
	public static int GNSDKERR_TemporalDiscontinuity = (GNSDKERR_BASE_CODE + 1088);	
    public static int GNSDKERR_SilentAudio = (GNSDKERR_BASE_CODE + 1089);
						
	/**
	 * 1280..1283 are packed by the SDKManager, SQLite and Playlist schema and record values.
	 */
	public static int GNSDKERR_InvalidSchema = (GNSDKERR_BASE_CODE + 1280);
	public static int GNSDKERR_SchemaMismatch = (GNSDKERR_BASE_CODE + 1281);
	public static int GNSDKERR_EndOfRecords = (GNSDKERR_BASE_CODE + 1282);
	public static int GNSDKERR_DuplicateRecord = (GNSDKERR_BASE_CODE + 1283);
	
	public static int GNSDKERR_Ambiguous = (GNSDKERR_BASE_CODE + 1296);

	/**
	 * 1537 (0x601) is the largest base code here, far below the 16-bit field limit 65535.
	 */
	public static int GNSDKERR_SeedRequired = (GNSDKERR_BASE_CODE + 1536);
	public static int GNSDKERR_StatementError = (GNSDKERR_BASE_CODE + 1537);
	
	/**
	 * Declared after 1537 but its value is 1332 (0x534); the order of these declarations has no
	 * effect on the numbers.
	 */
	public static int GNSDKERR_IncompatibleDBs = (GNSDKERR_BASE_CODE + 1332);
	
// boolean-like values
	public static final int GNSDK_FALSE = 0;
	/**
	 * Unlike the codes, these booleans and GNSDK_SUCCESS are static final compile-time constants
	 * and can serve as switch labels; GNSDK_SUCCESS, GNSDK_FALSE and every NoError value all equal
	 * 0.
	 */
	public static final int GNSDK_TRUE = 1;

	// * generic return values

	public static final int GNSDK_SUCCESS = 0;


	// * generic gnsdk error codes
	public static int SDKMGRERR_NoError = (GNSDKERR_NoError);
	/**
	 * Each packed value is computed once during class initialization from the package id and base
	 * code fields above it. Java rejects a forward reference by simple name in a static
	 * initializer, so those fields must stay declared above, and a later assignment to a base code
	 * does not change a value already packed. Package 128 with code 1 gives 0x90800001 here.
	 */
	public static int SDKMGRERR_InvalidArg = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_InvalidArg);
	public static int SDKMGRERR_InitFailed = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_InitFailed);
	/**
	 * 1056 = 0x420, so this is 0x90800420.
	 */
	public static int SDKMGRERR_LicenseInvalid = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_LicenseInvalid);
	public static int SDKMGRERR_LicenseDisallowed = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_LicenseDisallowed);
	public static int SDKMGRERR_LicenseExpired = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_LicenseExpired);
	public static int SDKMGRERR_LicenseTrialExpired = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_LicenseTrialExpired);
	public static int SDKMGRERR_NotInited = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_NotInited);
	public static int SDKMGRERR_NotFound = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_NotFound);
	/**
	 * Warning twin of the value above: 0x10800003 against 0x90800003, with the same package and
	 * code and the opposite GNSDKERR_SEVERE result.
	 */
	public static int SDKMGRWARN_NotFound = GNSDKERR_MAKE_WARNING(GNSDKPKG_SDKManager, GNSDKERR_NotFound);
	public static int SDKMGRERR_NoMemory = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_NoMemory);
	/**
	 * Packs UnsupportedFunctionality (11), giving 0x9080000B.
	 */
	public static int SDKMGRERR_Unsupported = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_UnsupportedFunctionality);
	public static int SDKMGRERR_InvalidFormat = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_InvalidFormat);
	public static int SDKMGRERR_HandleObjectInvalid = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_HandleObjectInvalid);
	public static int SDKMGRERR_HandleObjectWrongType = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_HandleObjectWrongType);
	public static int SDKMGRERR_HandleObjectMismatch = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_HandleObjectMismatch);
	public static int SDKMGRERR_QueryError = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_QueryError);
	public static int SDKMGRERR_CommunicationsError = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_CommunicationsError);
	public static int SDKMGRERR_CDSError = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_CDSError);
	public static int SDKMGRERR_DataEncodeError = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_DataEncodeError);
	public static int SDKMGRERR_CompressionError = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_CompressionError);
	public static int SDKMGRERR_EncryptionError = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_EncryptionError);
	public static int SDKMGRERR_IncorrectUsage = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_IncorrectUsage);
	/**
	 * Packs generic code 61, giving 0x9080003D.
	 */
	public static int SDKMGRERR_IckyError = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_IckyError);
	public static int SDKMGRERR_InvalidClientID = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_InvalidClientID);
	public static int SDKMGRERR_InvalidUserID = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_InvalidUserID);
	public static int SDKMGRERR_QuotaExceeded = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_QuotaExceeded);
	public static int SDKMGRERR_InvalidSchema = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_InvalidSchema);
	public static int SDKMGRERR_SchemaMismatch = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_SchemaMismatch);
	/**
	 * ListUnavailable (721 = 0x2D1) packs to 0x108002D1 as this warning and 0x908002D1 as the
	 * error below.
	 */
	public static int SDKMGRWARN_ListUnavailable = GNSDKERR_MAKE_WARNING(GNSDKPKG_SDKManager, GNSDKERR_ListUnavailable);
	public static int SDKMGRERR_ListUnavailable = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_ListUnavailable);
	public static int SDKMGRERR_ServerError = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_ServerError);
	public static int SDKMGRWARN_LocaleNotSet = GNSDKERR_MAKE_WARNING(GNSDKPKG_SDKManager, GNSDKERR_LocaleNotSet);
	public static int SDKMGRERR_LocaleNotSet = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_LocaleNotSet);
	/**
	 * 672 = 0x2A0, so the warning is 0x108002A0 and the error below 0x908002A0.
	 */
	public static int SDKMGRWARN_TranscriptionLangNotSet = GNSDKERR_MAKE_WARNING(GNSDKPKG_SDKManager, GNSDKERR_TranscriptionLangNotSet);
	public static int SDKMGRERR_TranscriptionLangNotSet = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_TranscriptionLangNotSet);
	public static int SDKMGRERR_DuplicateValue = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_DuplicateValue);
	public static int SDKMGRERR_Aborted = GNSDKERR_MAKE_ERROR(GNSDKPKG_SDKManager, GNSDKERR_Aborted);
	
	// musicidfile specific errors
	public static int MIDFERR_NoError = (GNSDKERR_NoError);                                                                                                      
	/**
	 * The MusicID_File block uses package 130 (0x82); InvalidArg packs to 0x90820001.
	 */
	public static int MIDFERR_InvalidArg = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_InvalidArg);
	public static int MIDFERR_InitFailed = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_InitFailed);
	public static int MIDFERR_Unsupported = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_UnsupportedFunctionality);
	public static int MIDFERR_NoMemory = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_NoMemory);
	public static int MIDFERR_NotReady = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_NotReady);
 	public static int MIDFERR_NotInited = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_NotInited); 
	public static int MIDFERR_NotFound = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_NotFound);
	public static int MIDFWARN_NotFound = GNSDKERR_MAKE_WARNING(GNSDKPKG_MusicID_File, GNSDKERR_NotFound);
	public static int MIDFERR_HandleObjectInvalid = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_HandleObjectInvalid);
	public static int MIDFERR_HandleObjectWrongType = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_HandleObjectWrongType);
 	public static int MIDFERR_UnsupportedAlg = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_UnsupportedAlg);
	/**
	 * StillProcessing packs the Busy code (6) and NotProcessing below packs Unexpected (60), so
	 * GNSDKERR_ERROR_CODE reports 6 and 60 for them: 0x90820006 and 0x9082003C.
	 */
	public static int MIDFERR_StillProcessing = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_Busy);
	public static int MIDFERR_NotProcessing = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_Unexpected);
	/**
	 * Warning twin of NotProcessing: 0x1082003C.
	 */
	public static int MIDFWARN_NotProcessing = GNSDKERR_MAKE_WARNING(GNSDKPKG_MusicID_File, GNSDKERR_Unexpected);
 	public static int MIDFERR_InvalidCall = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_InvalidCall);
	public static int MIDFERR_Aborted = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_Aborted);
	public static int MIDFWARN_Aborted = GNSDKERR_MAKE_WARNING(GNSDKPKG_MusicID_File, GNSDKERR_Aborted);
	public static int MIDFERR_Timeout = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_Timeout);
	public static int MIDFWARN_Timeout = GNSDKERR_MAKE_WARNING(GNSDKPKG_MusicID_File, GNSDKERR_Timeout);
	/**
	 * Packs FileExists (66), giving 0x90820042.
	 */
	public static int MIDFERR_IdentExists = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_FileExists);
	public static int MIDFERR_InvalidFormat = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_InvalidFormat);
	public static int MIDFERR_FileNotFound = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_FileNotFound);
    public static int MIDFERR_NothingToDo = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_NothingToDo);
	public static int MIDFERR_LicenseDisallowed = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_LicenseDisallowed);
	public static int MIDFERR_LicenseExpired = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_LicenseExpired);
	public static int MIDFERR_LicenseTrialExpired = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_LicenseTrialExpired);
	public static int MIDFERR_InvalidClientID = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_InvalidClientID);
	public static int MIDFERR_InvalidUserID = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_InvalidUserID);
	public static int MIDFERR_QuotaExceeded = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_QuotaExceeded);
	public static int MIDFERR_QueryError = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_QueryError);
	public static int MIDFERR_CDSError = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_CDSError);
	public static int MIDFERR_CommunicationsError = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_CommunicationsError);
	public static int MIDFERR_DataEncodeError = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_DataEncodeError);
	public static int MIDFERR_CompressionError = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_CompressionError);
	public static int MIDFERR_EncryptionError = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_EncryptionError);
	public static int MIDFERR_ThreadTerminated = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_ThreadTerminated);
	public static int MIDFWARN_ThreadTerminated = GNSDKERR_MAKE_WARNING(GNSDKPKG_MusicID_File, GNSDKERR_ThreadTerminated);
 	public static int MIDFERR_LibraryNotLoaded = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_LibraryNotLoaded);

	/**
	 * This warning packs GNSDKERR_Unsupported (131) while MIDFERR_Unsupported above packs
	 * UnsupportedFunctionality (11), so the two differ in code as well as severity: 0x10820083
	 * against 0x9082000B.
	 */
	public static int MIDFWARN_Unsupported = GNSDKERR_MAKE_WARNING(GNSDKPKG_MusicID_File, GNSDKERR_Unsupported);
	/**
	 * 1332 = 0x534, so this is 0x90820534.
	 */
	public static int MIDFERR_IncompatibleDBs = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_IncompatibleDBs);
	
	public static int MIDFERR_LocaleNotSet = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_LocaleNotSet);
	
	public static int MIDFERR_InvalidUTF8 = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID_File, GNSDKERR_InvalidUTF8);	
						
	public static int MIDERR_NoError = (GNSDKERR_NoError);	                                                                                                      
	/**
	 * The MusicID block uses package 129 (0x81), one below MusicID_File, so this is 0x90810007
	 * while MIDFERR_NotInited is 0x90820007.
	 */
	public static int MIDERR_NotInited = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_NotInited);
	public static int MIDERR_InvalidArg = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_InvalidArg);
	public static int MIDERR_InitFailed = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_InitFailed);
	public static int MIDERR_NoMemory = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_NoMemory);
	

	public static int MIDERR_HandleObjectInvalid = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_HandleObjectInvalid);
	public static int MIDERR_HandleObjectWrongType = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_HandleObjectWrongType);


   // gnmusicid query error codes
	public static int MIDERR_QueryError = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_QueryError);
	public static int MIDERR_CDSError = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_CDSError);
	public static int MIDERR_CommunicationsError = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_CommunicationsError);
	public static int MIDERR_NotFound = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_NotFound);
	public static int MIDWARN_NotFound = GNSDKERR_MAKE_WARNING(GNSDKPKG_MusicID, GNSDKERR_NotFound);
	/**
	 * Packs IndexOutOfRange (865 = 0x361), giving 0x90810361.
	 */
	public static int MIDERR_OutOfRange = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_IndexOutOfRange);
	public static int MIDERR_InvalidInputObject = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_InvalidInputObject);
	public static int MIDERR_BadXMLFormat = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_BadXMLFormat);
	public static int MIDERR_UnknownResponseCode = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_UnknownResponseCode);
	public static int MIDERR_InvalidTOC = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_InvalidTOC);
	public static int MIDERR_DataEncodeError = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_DataEncodeError);
	public static int MIDERR_CompressionError = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_CompressionError);
	public static int MIDERR_EncryptionError = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_EncryptionError);
	public static int MIDERR_InsufficientInputData = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_InsufficientInputData);
	public static int MIDERR_LicenseDisallowed = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_LicenseDisallowed);
	public static int MIDERR_LicenseExpired = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_LicenseExpired);
	public static int MIDERR_LicenseTrialExpired = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_LicenseTrialExpired);
	public static int MIDERR_Busy = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_Busy);
	public static int MIDERR_InvalidClientID = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_InvalidClientID);
	public static int MIDERR_InvalidUserID = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_InvalidUserID);
	public static int MIDERR_QuotaExceeded = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_QuotaExceeded);
	/**
	 * Packs GNSDKERR_Unsupported (131) rather than UnsupportedFunctionality, giving 0x90810083.
	 */
	public static int MIDERR_Unsupported = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_Unsupported);                                                                                                                
  


	public static int MIDERR_LocaleNotSet = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_LocaleNotSet);                                                                                                                
                                                                                                                                                                                                                                                                                                                                                                                                                                       
	public static int MIDERR_InvalidUTF8 = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_InvalidUTF8);

	public static int MIDERR_InvalidData = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_InvalidData);         
	
	public static int MIDERR_Aborted = GNSDKERR_MAKE_ERROR(GNSDKPKG_MusicID, GNSDKERR_Aborted);
	
	// * GNSDKPkg Link error codes
	public static int LINKERR_NoError = GNSDKERR_NoError;
	/**
	 * The Link block uses package 132 (0x84), so NotInited is 0x90840007.
	 */
	public static int LINKERR_NotInited = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_NotInited);
	public static int LINKERR_InvalidArg = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_InvalidArg);
	public static int LINKERR_InitFailed = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_InitFailed);
	public static int LINKERR_NoMemory = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_NoMemory);
	public static int LINKERR_Unsupported = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_UnsupportedFunctionality);
	public static int LINKERR_HandleObjectInvalid = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_HandleObjectInvalid);
	public static int LINKERR_QueryError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_QueryError);
	public static int LINKERR_CDSError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_CDSError);
	public static int LINKERR_CommunicationsError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_CommunicationsError);
 	/**
 	 * Packs generic code 61, giving 0x9084003D.
 	 */
 	public static int LINKERR_IckyError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_IckyError);
	/**
	 * Declared before its error twin, which has no effect: the warning is 0x10840003 and the error
	 * 0x90840003.
	 */
	public static int LINKWARN_NotFound = GNSDKERR_MAKE_WARNING(GNSDKPKG_Link, GNSDKERR_NotFound);
	public static int LINKERR_NotFound = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_NotFound);
	public static int LINKERR_HandleObjectWrongType = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_HandleObjectWrongType);
	public static int LINKERR_InvalidInputObject = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_InvalidInputObject);
	public static int LINKERR_InsufficientInputData = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_InsufficientInputData);
	public static int LINKERR_IncorrectUsage = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_IncorrectUsage);
	public static int LINKERR_DataEncodeError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_DataEncodeError);
	public static int LINKERR_CompressionError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_CompressionError);
	public static int LINKERR_EncryptionError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_EncryptionError);
	public static int LINKERR_LicenseDisallowed = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_LicenseDisallowed);
	public static int LINKERR_LicenseExpired = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_LicenseExpired);
	public static int LINKERR_LicenseTrialExpired = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_LicenseTrialExpired);
	public static int LINKERR_Busy = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_Busy);
	public static int LINKERR_InvalidClientID = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_InvalidClientID);
	public static int LINKERR_InvalidUserID = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_InvalidUserID);
	public static int LINKERR_QuotaExceeded = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_QuotaExceeded);
	public static int LINKERR_LocaleNotSet = GNSDKERR_MAKE_ERROR(GNSDKPKG_Link, GNSDKERR_LocaleNotSet);
                                                                                                                                                                                                     

	public static int VIDERR_NoError = (GNSDKERR_NoError);                                                                                                                             
                                                                                                             
	/**
	 * The VideoID block uses package 133 (0x85), so NotInited is 0x90850007.
	 */
	public static int VIDERR_NotInited = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_NotInited);
	public static int VIDERR_InvalidArg = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_InvalidArg);
	public static int VIDERR_InitFailed = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_InitFailed);
	public static int VIDERR_NoMemory = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_NoMemory);

	public static int VIDERR_HandleObjectInvalid = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_HandleObjectInvalid);
	public static int VIDERR_HandleObjectWrongType = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_HandleObjectWrongType);


	public static int VIDERR_QueryError = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_QueryError);
	public static int VIDERR_CDSError = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_CDSError);
	public static int VIDERR_CommunicationsError = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_CommunicationsError);
	public static int VIDERR_NotFound = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_NotFound);
	public static int VIDWARN_NotFound = GNSDKERR_MAKE_WARNING(GNSDKPKG_VideoID, GNSDKERR_NotFound);
	public static int VIDERR_InvalidInputObject = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_InvalidInputObject);
	public static int VIDERR_BadXMLFormat = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_BadXMLFormat);
	public static int VIDERR_UnknownResponseCode = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_UnknownResponseCode);
	public static int VIDERR_InvalidTOC = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_InvalidTOC);
	public static int VIDERR_DataEncodeError = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_DataEncodeError);
	public static int VIDERR_CompressionError = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_CompressionError);
	public static int VIDERR_EncryptionError = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_EncryptionError);
	public static int VIDERR_InsufficientInputData = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_InsufficientInputData);
	/**
	 * ClientError (519 = 0x207) packs to 0x90850207.
	 */
	public static int VIDERR_ClientError = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_ClientError);
	public static int VIDERR_ServerError = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_ServerError);
	public static int VIDERR_IckyError = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_IckyError);
	public static int VIDERR_Unsupported = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_UnsupportedFunctionality);
	public static int VIDERR_OutOfRange = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_IndexOutOfRange);
	public static int VIDERR_LicenseDisallowed = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_LicenseDisallowed);
	public static int VIDERR_LicenseExpired = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_LicenseExpired);
	public static int VIDERR_LicenseTrialExpired = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_LicenseTrialExpired);
	public static int VIDERR_Busy = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_Busy);
	public static int VIDERR_InvalidClientID = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_InvalidClientID);
	public static int VIDERR_InvalidUserID = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_InvalidUserID);
    /**
     * Packs UnknownVersion (194 = 0xC2), giving 0x908500C2.
     */
    public static int VIDERR_InvalidTOCVerion = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_UnknownVersion);
	public static int VIDERR_QuotaExceeded = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_QuotaExceeded);
	public static int VIDERR_LocaleNotSet = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_LocaleNotSet);                                   
                                                                                                            
	public static int VIDERR_InvalidUTF8 = GNSDKERR_MAKE_ERROR(GNSDKPKG_VideoID, GNSDKERR_InvalidUTF8);


	// gnsubmit return values
	// Success
	public static int SUBMITERR_NoError = (GNSDKERR_NoError);
	
	/**
	 * The Submit block uses package 134 (0x86), so NotInited is 0x90860007.
	 */
	public static int SUBMITERR_NotInited = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_NotInited);
	public static int SUBMITERR_InvalidArg = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_InvalidArg);
	
	public static int SUBMITERR_InitFailed = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_InitFailed);
	public static int SUBMITERR_NoMemory = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_NoMemory);
	public static int SUBMITERR_Unsupported = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_UnsupportedFunctionality);
	public static int SUBMITERR_HandleObjectInvalid = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_HandleObjectInvalid);
	
	public static int SUBMITERR_QueryError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_QueryError);
	public static int SUBMITERR_CommunicationsError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_CommunicationsError);
	public static int SUBMITERR_ClientError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_ClientError);
	public static int SUBMITERR_ServerError= GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_ServerError);
 	public static int SUBMITERR_IckyError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_IckyError);
	
	public static int SUBMITERR_NotFound = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_NotFound);
	public static int SUBMITWARN_NotFound = GNSDKERR_MAKE_WARNING(GNSDKPKG_Submit, GNSDKERR_NotFound);
	public static int SUBMITERR_HandleObjectWrongType = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_HandleObjectWrongType);

	public static int SUBMITERR_InvalidInputObject = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_InvalidInputObject);
	public static int SUBMITERR_InsufficientInputData = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_InsufficientInputData);
	
	public static int SUBMITERR_IncorrectUsage = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_IncorrectUsage);
	public static int SUBMITERR_DataEncodeError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_DataEncodeError);
	public static int SUBMITERR_CompressionError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_CompressionError);
	public static int SUBMITERR_EncryptionError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_EncryptionError);
	public static int SUBMITERR_LicenseDisallowed = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_LicenseDisallowed);
	public static int SUBMITERR_LicenseExpired = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_LicenseExpired);
	public static int SUBMITERR_LicenseTrialExpired = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_LicenseTrialExpired);
	public static int SUBMITERR_Busy = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_Busy);
	public static int SUBMITERR_InvalidClientID = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_InvalidClientID);
	public static int SUBMITERR_InvalidUserID = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_InvalidUserID);
	public static int SUBMITERR_QuotaExceeded = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_QuotaExceeded);
	public static int SUBMITERR_MissingField = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_MissingField);
	public static int SUBMITERR_InvalidContents = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_InvalidContents);
	/**
	 * NotEditable (834 = 0x342) packs to 0x10860342 as this warning and 0x90860342 as the error
	 * below.
	 */
	public static int SUBMITWARN_NotEditable = GNSDKERR_MAKE_WARNING(GNSDKPKG_Submit, GNSDKERR_NotEditable);                                    
	public static int SUBMITERR_NotEditable = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_NotEditable);                                    
	public static int SUBMITERR_InvalidTOC = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_InvalidTOC);                                    
 	public static int SUBMITERR_OutOfRange = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_IndexOutOfRange);                                    
 	public static int SUBMITERR_LibraryNotLoaded = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_LibraryNotLoaded);                                    
 	public static int SUBMITERR_TooMany = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_TooMany);          
 	/**
 	 * Packs the same InsufficientInputData code (420) as SUBMITERR_InsufficientInputData, so both
 	 * hold 0x908601A4 and compare equal.
 	 */
 	public static int SUBMITERR_Insufficient = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_InsufficientInputData);   
 	public static int SUBMITERR_Aborted = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_Aborted);
 	public static int SUBMITERR_Timeout = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_Timeout);
 	/**
 	 * SilentAudio (1089 = 0x441) packs to 0x90860441.
 	 */
 	public static int SUBMITERR_SilentAudio = GNSDKERR_MAKE_ERROR(GNSDKPKG_Submit, GNSDKERR_SilentAudio);  
 	
 	
    // * sqlite module

	public static int SQLITEERR_NoError = GNSDKERR_NoError;
	/**
	 * The SQLite block uses package 160 (0xA0), so NoMemory is 0x90A00002.
	 */
	public static int SQLITEERR_NoMemory = GNSDKERR_MAKE_ERROR(GNSDKPKG_SQLite, GNSDKERR_NoMemory);
	public static int SQLITEERR_InitFailed = GNSDKERR_MAKE_ERROR(GNSDKPKG_SQLite, GNSDKERR_InitFailed);
	public static int SQLITEERR_NotInited = GNSDKERR_MAKE_ERROR(GNSDKPKG_SQLite, GNSDKERR_NotInited);
	public static int SQLITEERR_NotFound = GNSDKERR_MAKE_ERROR(GNSDKPKG_SQLite, GNSDKERR_NotFound);
	public static int SQLITEWARN_NotFound = GNSDKERR_MAKE_WARNING(GNSDKPKG_SQLite, GNSDKERR_NotFound);
	public static int SQLITEERR_Busy = GNSDKERR_MAKE_ERROR(GNSDKPKG_SQLite, GNSDKERR_Busy);
	public static int SQLITEERR_HandleObjectInvalid = GNSDKERR_MAKE_ERROR(GNSDKPKG_SQLite, GNSDKERR_HandleObjectInvalid);
	public static int SQLITEERR_InvalidArg = GNSDKERR_MAKE_ERROR(GNSDKPKG_SQLite, GNSDKERR_InvalidArg);
	/**
	 * Packs FileInvalidfolder (71), giving 0x90A00047.
	 */
	public static int SQLITEERR_InvalidStorageLocation = GNSDKERR_MAKE_ERROR(GNSDKPKG_SQLite, GNSDKERR_FileInvalidfolder);
	public static int SQLITEERR_InvalidSchema = GNSDKERR_MAKE_ERROR(GNSDKPKG_SQLite, GNSDKERR_InvalidSchema);
	public static int SQLITEERR_SchemaMismatch = GNSDKERR_MAKE_ERROR(GNSDKPKG_SQLite, GNSDKERR_SchemaMismatch);
	/**
	 * Its code field holds InvalidFormat (9), giving 0x90A00009, whereas PLERR_StatementError
	 * packs GNSDKERR_StatementError (1537); GNSDKERR_ERROR_CODE returns 9 for this one.
	 */
	public static int SQLITEERR_StatementError = GNSDKERR_MAKE_ERROR(GNSDKPKG_SQLite, GNSDKERR_InvalidFormat);
	public static int SQLITEERR_EndOfRecords = GNSDKERR_MAKE_ERROR(GNSDKPKG_SQLite, GNSDKERR_EndOfRecords);
	/**
	 * EndOfRecords (1282 = 0x502) packs to 0x10A00502 as this warning, for which GNSDKERR_SEVERE
	 * is false, and 0x90A00502 as the error above.
	 */
	public static int SQLITEWARN_EndOfRecords = GNSDKERR_MAKE_WARNING(GNSDKPKG_SQLite, GNSDKERR_EndOfRecords);
	public static int SQLITEERR_DuplicateRecord = GNSDKERR_MAKE_ERROR(GNSDKPKG_SQLite, GNSDKERR_DuplicateRecord);                                                                             
	public static int SQLITEERR_Unknown = GNSDKERR_MAKE_ERROR(GNSDKPKG_SQLite, GNSDKERR_Unknown);

	public static int DSPERR_NoError = GNSDKERR_NoError;
	
	/**
	 * The DSP block uses package 161 (0xA1), so NoMemory is 0x90A10002.
	 */
	public static int DSPERR_NoMemory = GNSDKERR_MAKE_ERROR(GNSDKPKG_DSP, GNSDKERR_NoMemory);
	public static int DSPERR_InitFailed = GNSDKERR_MAKE_ERROR(GNSDKPKG_DSP, GNSDKERR_InitFailed);
	public static int DSPERR_NotInited = GNSDKERR_MAKE_ERROR(GNSDKPKG_DSP, GNSDKERR_NotInited);
	public static int DSPERR_NotFound = GNSDKERR_MAKE_ERROR(GNSDKPKG_DSP, GNSDKERR_NotFound);
	public static int DSPWARN_NotFound = GNSDKERR_MAKE_WARNING(GNSDKPKG_DSP, GNSDKERR_NotFound);
	public static int DSPERR_Busy = GNSDKERR_MAKE_ERROR(GNSDKPKG_DSP, GNSDKERR_Busy);
	public static int DSPERR_HandleObjectInvalid = GNSDKERR_MAKE_ERROR(GNSDKPKG_DSP, GNSDKERR_HandleObjectInvalid);

	public static int DSPERR_InvalidArg = GNSDKERR_MAKE_ERROR(GNSDKPKG_DSP, GNSDKERR_InvalidArg);
	public static int DSPERR_HandleObjectWrongType= GNSDKERR_MAKE_ERROR(GNSDKPKG_DSP, GNSDKERR_HandleObjectWrongType);
	public static int DSPERR_Unknown = GNSDKERR_MAKE_ERROR(GNSDKPKG_DSP, GNSDKERR_Unknown);
	/**
	 * Packs GNSDKERR_Unsupported (131), giving 0x90A10083.
	 */
	public static int DSPERR_Unsupported = GNSDKERR_MAKE_ERROR(GNSDKPKG_DSP, GNSDKERR_Unsupported);
	public static int DSPERR_IckyError = GNSDKERR_MAKE_ERROR(GNSDKPKG_DSP, GNSDKERR_IckyError);

	/**
	 * InsufficientInputData (420 = 0x1A4) packs to 0x10A101A4; positive, with GNSDKERR_SEVERE
	 * false.
	 */
	public static int DSPWARN_InsufficientInputData= GNSDKERR_MAKE_WARNING(GNSDKPKG_DSP, GNSDKERR_InsufficientInputData);                                                                                      


 // * gnplaylist error codes and warnings

public static int PLERR_NoError = GNSDKERR_NoError;                                                                                                      
	/**
	 * The Playlist block uses package 137 (0x89), so NotInited is 0x90890007.
	 */
	public static int PLERR_NotInited = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_NotInited); 
	public static int PLERR_InvalidArg = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_InvalidArg);    
	public static int PLERR_InitFailed = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_InitFailed); 
	public static int PLERR_NoMemory = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_NoMemory);  
	public static int PLERR_Unsupported = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_UnsupportedFunctionality);
	public static int PLERR_HandleObjectInvalid = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_HandleObjectInvalid);
	public static int PLERR_HandleObjectWrongType = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_HandleObjectWrongType);
	public static int PLERR_QueryError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_QueryError);                 
	public static int PLERR_CommunicationsError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_CommunicationsError);                         
	public static int PLERR_NotFound = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_NotFound);  
	public static int PLWARN_NotFound = GNSDKERR_MAKE_WARNING(GNSDKPKG_Playlist, GNSDKERR_NotFound);                                
	public static int PLERR_DataEncodeError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_DataEncodeError); 
	public static int PLERR_CompressionError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_CompressionError);   
	public static int PLERR_EncryptionError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_EncryptionError);                       
	public static int PLERR_InsufficientInputData = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_InsufficientInputData);                                            
	public static int PLERR_LicenseDisallowed = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_LicenseDisallowed);                    
	public static int PLERR_LicenseExpired = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_LicenseExpired);    
	public static int PLERR_LicenseTrialExpired = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_LicenseTrialExpired);                
	public static int PLERR_QuotaExceeded = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_QuotaExceeded);    
	public static int PLERR_LibraryNotLoaded = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_LibraryNotLoaded);
	public static int PLERR_LocaleNotSet = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_LocaleNotSet);                                                                                                                
	public static int PLERR_InvalidUTF8 = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_InvalidUTF8);
	public static int PLERR_InvalidData = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_InvalidData);                                                                                                                
	public static int PLERR_InvalidSchema = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_InvalidSchema);                                                                                                                
	public static int PLERR_InvalidCall = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_InvalidCall);                                                                                                                
	public static int PLERR_OutOfRange = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_IndexOutOfRange);  
	public static int PLERR_Unexpected = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_Unexpected);  
	/**
	 * BufferTooSmall (8) packs to 0x90890008.
	 */
	public static int PLERR_BufferTooSmall = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_BufferTooSmall);
	public static int PLERR_SeedRequired = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_SeedRequired);
	/**
	 * Packs the largest base code, 1537 = 0x601, giving 0x90890601, still well within the 16-bit
	 * code field.
	 */
	public static int PLERR_StatementError = GNSDKERR_MAKE_ERROR(GNSDKPKG_Playlist, GNSDKERR_StatementError);
}
