/*
 * Maps integer error codes to ErrorCode constants. Each constant keeps its number, and a static
 * table filled when the enum loads lets fromCode find a constant by that number.
 */
package com.solrefen.api.infrastructure;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public final class AiTypeErrors {
	public static enum ErrorCode {
		/** No error */
		NoError(0),

		InternalError(-1),

		ErrorUserNotExist(1),

		ErrorUserAuthenticationFailed(2),
		NoSessionError(3),
		NoActivation(4),
		
		/** User does not exist on server */
		NoExistUser(5),
		NoUniqueIdSentToServer(6),
		
		UserExist(7),
		
		UserActivated(8),
		
		UnknownError(99);
		
		private Integer code;
		private static final Map<Integer, ErrorCode> codesByValue = new HashMap<Integer, ErrorCode>();
		
		static {
				for (ErrorCode codeInList : EnumSet.allOf(ErrorCode.class)) {
						// All the numbers are distinct (-1, 0 to 8, and 99), so no entry
						// overwrites another.
						codesByValue.put(codeInList.code, codeInList);
				}
		}
		
		private ErrorCode(Integer code) {
			this.code = code;
		}
		
		/**
		 * Returns null for a number with no constant, such as 42, and also for a null argument.
		 */
		public static ErrorCode fromCode(Integer newCode) {
				return codesByValue.get(newCode);
		}

	}
	
}
