package com.lanbera.quest;

/**
 * Factory for TreeNode and DataTypeRegistry implementations
 *
 */
public class DataTypeFactory {

/**
 * Create an instance of a specific TreeNode implementation.
 * @param dataTypeId The data type ID value.
 * @return TreeNode The instance of this data type.
 */
public static TreeNode createDataType(int dataTypeId) {

	// Only ID 1 is known here; any other ID throws IllegalArgumentException.
	switch ( dataTypeId ) {
		case 1 :
			return new RecordQueue();
		default :
			throw new IllegalArgumentException("Unknown data type ID: "+dataTypeId);
	}
}

/**
 * Create an instance of a specific TreeNode implementation.
 * Attach a title to the TreeNode.
 * @param dataTypeId The data type ID value.
 * @param title The title to attach to the node.
 * @return TreeNode The instance of this data type.
 */
public static TreeNode createNamedDataType(int dataTypeId, String title) {
	// An unknown ID throws before setTitle runs, so no untitled or half-built node is returned.
	TreeNode node = createDataType(dataTypeId);
	node.setTitle(title);
	return node;
}

/**
 * Create an instance of a specific DataTypeRegistry implementation.
 * @param registryId The registry id value.
 * @return DataTypeRegistry The instance of this registry implementation.
 */
public static DataTypeRegistry createRegistry(int registryId) {

	// Registry IDs are numbered apart from data type IDs; only 1 is known and any other value
	// throws.
	switch ( registryId ) {
		case 1 :
			return new TernaryTree();
		default :
			throw new IllegalArgumentException("Unknown data type ID: "+registryId);
	}
}

}
