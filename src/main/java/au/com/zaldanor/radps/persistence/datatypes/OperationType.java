package au.com.zaldanor.radps.persistence.datatypes;

import au.com.zaldanor.radps.operation.Operation;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.lang.reflect.Field;

/**
 * ORMLite persister for fields of an Operation type. An operation does not outlive the process, so
 * the column only records which operation was set (its class name) and reads back as null.
 */
public class OperationType extends StringType {

	private static final OperationType SINGLETON = new OperationType();

	public static OperationType getSingleton() {
		return SINGLETON;
	}

	private OperationType() {
		super(SqlType.STRING, new Class<?>[] { Operation.class });
	}

	@Override
	public boolean isValidForField(Field field) {
		return Operation.class.isAssignableFrom(field.getType());
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
		return javaObject == null ? null : javaObject.getClass().getName();
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
		return null;
	}
}
