/*
 * Collects the message keys for the error module: each key constant is handed to
 * GdmError.throwException, which looks it up in the shared ResError bundle and throws a
 * GdmException with the resulting text. VERTEX and EDGE differ, holding text already looked up in
 * that bundle instead of keys. The key constants are compile-time literals, so reading them does
 * not initialize this class; only reading VERTEX or EDGE does, which first initializes GdmError
 * and loads the bundle.
 */
package com.talderix.error;

/**
 * Has no methods or instance state and every field is public static final, so the literal key
 * constants are copied into calling classes at compile time and changing a key value needs those
 * callers recompiled.
 */
public class ErrorDefinition {

    // element descriptions
    public static final String VERTEX = GdmError.res.getString("description.vertex");
    /**
     * Shares VERTEX's initialization, so both description entries must exist or neither constant
     * can be read.
     */
    public static final String EDGE = GdmError.res.getString("description.edge");

    /**
     * Every constant from here down is a lookup key, not display text; throwException passes it
     * straight to ResourceBundle.getString, so its value must match a bundle entry exactly and an
     * unknown key throws MissingResourceException instead of the intended GdmException.
     */
    public static final String SYNTAX_ERROR = "error.systaxError";
    public static final String EXECUTE_FAILED = "error.executeFailed";
    public static final String NO_PERMISSION = "error.noPermission";
    public static final String STORAGE_NODE_DATA_IS_INCOMPLETE = "error.storageNodeDataIsIncomplete";

    // user
    public static final String USER_IS_ALREADY_EXIST = "error.userIsAlreadyExist";

    /**
     * If a key's bundle text holds a placeholder such as {0}, the caller must pass a param for it;
     * with no params the text is used unformatted and {0} shows literally.
     */
    public static final String GRAPH_IS_NOT_EXIST = "error.graphIsNotExist";
    public static final String GRAPH_IS_ALREADY_EXIST = "error.graphIsAlreadyExist";
    public static final String GRAPH_IS_CLOSED = "error.graphIsClosed";

    public static final String GRAPH_IS_OCCUPIED = "error.graphIsOccupied";
    public static final String GRAPH_IS_ONLINE = "error.graphIsOnline";
    public static final String GRAPH_IS_OFFLINE = "error.graphIsOffline";
    public static final String GRAPH_CAN_NOT_BE_NULL = "error.graphCanNotBeNull";
    public static final String GRAPH_CAN_NOT_BE_EMPTY = "error.graphCanNotBeEmpty";

    public static final String CANNOT_DROP_SYSTEM_GRAPH = "error.cannotDropSystemGraph";
    public static final String CANNOT_DROP_SYSTEM_USER = "error.cannotDropSystemUser";

    /**
     * Constant names and key spellings do not always line up, as PK_CAN_NOT_REMOVED uses
     * error.canNotRemovedPK, so edit the bundle by the quoted key value, not by the constant name.
     */
    public static final String FAILED_SET_EDGE_PK = "error.failedSetEdgePK";
    public static final String FAILED_GET_EDGE_PK = "error.failedGetEdgePK";
    public static final String FAILED_REBUILD_EDGE_PK = "error.failedRebuildEdgePK";
    public static final String FAILED_CREATE_PK = "error.failedCreatePK";
    public static final String FAILED_CREATE_INDEX = "error.failedCreateIndex";
    public static final String VIOLATE_PK_CONSTRAINT = "error.violatePKConstraint";
    public static final String VIOLATE_UNIQUE_CONSTRAINT = "error.violateUniqueConstraint";
    public static final String PK_IS_NOT_EXIST = "error.pKIsNotExist";
    public static final String PK_IS_ALREADY_EXIST = "error.pKIsAlreadyExist";
    public static final String PK_IS_INVALID = "error.pKIsInvalid";
    public static final String PK_IS_EMPTY = "error.pKIsEmpty";
    public static final String INDEX_IS_INVALID = "error.indexIsInvalid";
    public static final String INDEX_IS_NOT_EXIST = "error.indexIsNotExist";
    public static final String INDEX_IS_ALREADY_EXIST = "error.indexIsAlreadyExist";
    public static final String INDEX_KEY_CAN_NOT_BE_NULL = "error.indexKeyCanNotBeNull";
    public static final String PROPERTY_IS_NOT_EXIST = "error.propertyIsNotExist";
    public static final String PROPERTY_NAME_CAN_NOT_BE_NULL = "error.propertyNameCanNotBeNull";
    public static final String PROPERTY_NAME_CAN_NOT_BE_EMPTY_STRING = "error.propertyNameCanNotBeEmptyString";
    public static final String PROPERTY_TYPE_CAN_NOT_BE_NULL = "error.propertyTypeCanNotBeNull";
    public static final String PROPERTY_TYPE_CAN_NOT_BE_EMPTY_STRING = "error.propertyTypeCanNotBeEmptyString";
    public static final String PROPERTY_TYPE_IS_NOT_SUPPORTED = "error.propertyTypeIsNotSupported";

    public static final String PROPERTY_PK_CAN_NOT_REMOVED = "error.propertyPKCanNotRemoved";
    public static final String PK_CAN_NOT_REMOVED = "error.canNotRemovedPK";
    public static final String PK_CAN_NOT_MODIFIED = "error.canNotModifiedPK";
    public static final String PK_CAN_NOT_BE_NULL = "error.pKCanNotBeNull";
    public static final String LABEL_IS_OCCUPIED = "error.labelIsOccupied";
    public static final String LABEL_IS_NOT_EXIST = "error.labelIsNotExist";
    public static final String LABEL_IS_ALREADY_EXIST = "error.labelIsAlreadyExist";
    public static final String DUPLICATE_PK = "error.duplicatePK";
    public static final String NO_PK_VALUE= "error.noPKValue";
    public static final String UNKNOWN_ID_TYPE = "error.unknownIdType";
    public static final String VALUE_TYPE_MISMATCH = "error.valueTypeMismatch";
    public static final String LENGTH_MUST_BE_MULTIPLE_OF_TWO = "error.lengthMustBeMultipleOfTwo";
    public static final String FAILED_CONNECT_STORAGE = "error.failedConnectStorage";
    /**
     * NOT_IN_SESSION_MODE and CONNECTION_CLOSED are flat keys, separate from the
     * error.driver.connectionClosed entry used by DRIVER_CONNECTION_CLOSED, so each needs its own
     * bundle line.
     */
    public static final String NOT_IN_SESSION_MODE = "error.notInSessionMode";
    public static final String CONNECTION_CLOSED = "error.connectionClosed";
    /**
     * Password and username checks each have their own length and space keys, so changing the
     * message for one leaves the other untouched.
     */
    public static final String PASSWORD_EXCEED = "error.passwordExceed";
    public static final String PASSWOD_CONTAIN_SPACE = "error.passwordContainSpace";
    public static final String USERNAME_EXCEED = "error.usernameExceed";
    public static final String USERNAME_CONTAIN_SPACE = "error.usernameContainSpace";
    public static final String TARGET_USER_NOT_EXIST = "error.targetUserNotExist";
    public static final String INCORRECT_OLD_PASSWORD = "error.incorrectOldPassword";
    public static final String LABEL_CAN_NOT_BE_NULL = "error.labelCanNotBeNull";
    public static final String LABEL_CANNOT_BE_EMPTY = "error.labelCanNotBeEmpty";
    public static final String LABEL_CAN_NOT_BE_A_HIDDEN_KEY = "error.labelCanNotBeAHiddenKey";
    public static final String PROPERTY_KEY_CAN_NOT_BE_NULL = "error.propertyKeyCanNotBeNull";
    public static final String PROPERTY_KEY_CAN_NOT_BE_EMPTY = "error.propertyKeyCanNotBeEmpty";
    public static final String PROPERTY_KEY_CAN_NOT_BE_A_HIDDEN_KEY = "error.propertyKeyCanNotBeAHiddenKey";
    public static final String PROPERTY_VALUE_CAN_NOT_BE_NULL = "error.propertyValueCanNotBeNull";
    public static final String DATA_TYPE_OF_PROPERTY_VALUE_NOT_SUPPORTED = "error.dataTypeOfPropertyValueNotSupported";
    public static final String ID_ARGS_MUST_BE_EITHER_ID_OR_ELEMENT = "error.idArgsMustBeEitherIdOrElement";
    public static final String PROVIDED_KEY_VALUES_MUST_BE_A_MULTIPLE_OF_TWO = "error.providedKeyValuesMustBeAMutipleOfTwo";
    public static final String PROVIDED_KEY_VALUES_MUST_HAVE_A_LEGAL_KEY_ON_EVEN_INDICES = "error.providedKeyValuesMustHaveALegalKeyOnEvenIndices";

    public static final String TX_NOT_SUPPORT = "error.txNotSupport";
    public static final String TX_NOT_OPEN = "error.txNotOpen";
    public static final String TX_ALREADY_OPEN = "error.txAlreadyOpen";
    public static final String CAN_NOT_EXEC_DDL_IN_TX = "error.cannotExecDDLInTx";

    /**
     * Driver keys carry an extra dotted level, error.driver, which is only part of the key string;
     * ResourceBundle does no hierarchical fallback, so the full dotted name must exist in the
     * bundle.
     */
    public static final String DRIVER_INVALID_OBJECT = "error.driver.invalidObject";
    public static final String DRIVER_INVALID_URL = "error.driver.invalidUrl";
    public static final String DRIVER_ERROR_USER_OR_PASSWORD = "error.driver.errorUserOrPassword";
    public static final String DRIVER_GRAPH_NAME_CAN_NOT_BE_NULL = "error.driver.graphNameCanNotBeNull";
    public static final String DRIVER_CONNECTION_CLOSED = "error.driver.connectionClosed";
    public static final String DRIVER_CONNECT_TIMEOUT = "error.driver.connectTimeout";
    public static final String DRIVER_UNCOMMIT_TRANSACTION = "error.driver.uncommitTransaction";

    /**
     * Grant and revoke keys use the same dotted style, while SYSDBA_PERMISSION_CAN_NOT_MODIFIED
     * uses the flat key error.canNotModifiedSysdbaPermission, so search by key value.
     */
    public static final String ERROR_GRANT_SYNTAX = "error.grant.syntax" ;
    public static final String SYSDBA_PERMISSION_CAN_NOT_MODIFIED = "error.canNotModifiedSysdbaPermission";
    public static final String ERROR_GRANT_FIALED = "error.grant.failed";
    public static final String ERROR_REVOKE_FIALED = "error.revoke.failed";
    public static final String ERROR_REVOKE_GRAPH_FAILED = "error.revoke.graph.failed";
    public static final String ERROR_REVOKE_GLOBAL_FAILED = "error.revoke.global.failed";

    // algorithm
    public static final String ERROR_ALGORITHM_EXCEED_CAPACITY = "error.algorithm.exceed.capacity";
    public static final String ERROR_ALGOTITHM_PARAMETER_GREATER_ZRRO = "error.algorithm.parameter.greater.zero";
    public static final String ERROR_ALGOTITHM_PARAMETER_ILLEGAL = "error.algorithm.parameter.illegal";
    public static final String ERROR_ALGOTITHM_PARAMETER_LIMIT_ILLEGAL = "error.algorithm.parameter.limit.illegal";

}
