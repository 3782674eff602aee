/*
 * Keeps the player's coin balance in memory and saves every change to Prefs twice: as an encoded
 * string, which is read first, and as a plain int used when the string is empty. The balance loads
 * lazily on first use, with -1 meaning not yet loaded. Premium users see a fixed 1000000 and their
 * adds and spends are ignored, except purchased coins added through addCoinsLoaded.
 * previousBalance holds the value from before the latest change.
 */
package app.core;

public abstract class CoinBalance {
	private static int previousBalance = 0;
	private static int balance = -1;

	public static void addCoins(int coins) {
		if(!Prefs.isPremiumUnlocked()) {
			if(balance < 0) {
				getBalance();
			}
			previousBalance = balance;
			// Math.abs means a negative argument also adds coins.
			balance += Math.abs(coins);
			Prefs.saveString("wordlistNamesTokenKey", encodeBalance());
			Prefs.saveInt("mUserTotalCoinKey", balance);
		}
	}

	/**
	 * Loads the balance the same way getBalance does but skips the premium check, so purchased
	 * coins are stored even for premium users.
	 */
	static void addCoinsLoaded(int coins) {
		if (balance < 0) {
			balance = decodeBalance(Prefs.getString("wordlistNamesTokenKey", ""));
			if(balance == -1) {
				balance = Prefs.getInt("mUserTotalCoinKey",1100);
				if(balance < 0) {
					balance = 0;
				}
			}
		}
		previousBalance = balance;
		balance += Math.abs(coins);
		Prefs.saveString("wordlistNamesTokenKey", encodeBalance());
		Prefs.saveInt("mUserTotalCoinKey",balance);
	}

	/**
	 * Reverses encodeBalance: the character at position i gives its table index minus 2*i as the
	 * digit, and the first value above 9 stops reading. Empty input returns -1.
	 */
	private static int decodeBalance(final String str) {
		if(str.isEmpty()) {
			return -1;
		}
		final StringBuilder num = new StringBuilder();
		for(int i=0; i<str.length(); i++) {
			final String balanceCodes = "ABcdEFghIJklMNopRStuVYzqWXabC";
			int decodedNum = balanceCodes.indexOf(str.charAt(i)) - i*2;
			if(decodedNum > 9) {
				break;
			}
			num.append(decodedNum);
		}
		return Integer.parseInt(num.toString());
	}

	/**
	 * Digit d at position i is written as the table character at index 2*i + d, e.g. 25 uses
	 * indexes 2 and 7; the result is then padded to 8 characters.
	 */
	private static String encodeBalance() {
		final String balanceStr = String.valueOf(balance);
		final StringBuilder rtnStr = new StringBuilder();
		for(int i=0; i<balanceStr.length(); i++) {
			final String balanceCodes = "ABcdEFghIJklMNopRStuVYzqWXabC";
			int code = i*2;
			code += Integer.parseInt(String.valueOf(balanceStr.charAt(i)));
			rtnStr.append(balanceCodes.charAt(code));
		}
		while (rtnStr.length()<8) {
			final String balanceCodes = "ABcdEFghIJklMNopRStuVYzqWXabC";
			int code = rtnStr.length()*2;
			code += 10; // padding decodes to a value above 9, which ends decoding
			rtnStr.append(balanceCodes.charAt(code));
		}
		return rtnStr.toString();
	}

	public static int getPreviousBalance() {
		return previousBalance;
	}

	/**
	 * If there is no encoded value, it falls back to the plain int (default 1100), clamps it at 0
	 * and encodes it, so later loads use the string.
	 */
	public static int getBalance() {
		if (Prefs.isPremiumUnlocked()) {
			return 1000000;
		}
		if(balance == -1) {
			balance = decodeBalance(Prefs.getString("wordlistNamesTokenKey", ""));
			if(balance == -1) {
				balance = Prefs.getInt("mUserTotalCoinKey",1100);
				if(balance < 0) {
					balance = 0;
				}
				Prefs.saveString("wordlistNamesTokenKey", encodeBalance());
			}
			previousBalance = balance;
		}
		return balance;
	}

	public static void syncPreviousBalance() {
		previousBalance = getBalance();
	}

	/**
	 * Clamps at 0, so spending more than the balance empties it instead of going negative.
	 */
	public static void spendCoins(int coins) {
		if(!Prefs.isPremiumUnlocked()) {
			if(balance < 0) {
				getBalance();
			}
			previousBalance = balance;
			balance -= Math.abs(coins);
			if(balance < 0) {
				balance = 0;
			}
			Prefs.saveString("wordlistNamesTokenKey", encodeBalance());
			Prefs.saveInt("mUserTotalCoinKey",balance);
		}
	}
}
