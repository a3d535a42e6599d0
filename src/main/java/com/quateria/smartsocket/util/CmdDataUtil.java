/*
 * Builds binary command frames as byte arrays. Each get...CmdData builder writes the ASCII "+s2c"
 * marker, a zero byte, a one-byte length, a one-byte command code, another zero, then the deviceId
 * bytes, the MAC decoded from hex pairs and the bytes of the shared static ValueUtil.userId. A
 * command-specific payload and one check byte follow. The check byte comes from the low byte of
 * the sum of all earlier bytes, passed through parseHex2Opposite and masked with 0x73.
 * ValueUtil.userId must be set before any builder runs. Across builders, the length byte equals 25
 * plus the payload bytes written after userId, not counting the check byte.
 */
package com.quateria.smartsocket.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CmdDataUtil {
	/**
	 * 获取设置数据的内容
	 *
	 * @param cmd 十六进制命令字
	 * @param deviceId
	 * @param mac
	 * @param item
	 * @param items
	 * @return
	 */
	public static byte[] getSettingCmdData(String cmd,String deviceId,String mac,int item , int... items){
		// getSetContents packs item and the values into one block, so the byte[] overload sees a
		// single block and writes a count byte of 1.
		return getSettingCmdData(cmd,deviceId,mac,getSetContents(item, items));
	}

	/**
	 * 获取设置数据的内容（字符串值）
	 *
	 * @param cmd 十六进制命令字
	 * @param deviceId
	 * @param mac
	 * @param item
	 * @param items
	 * @return
	 */
	public static byte[] getSettingCmdData(String cmd,String deviceId,String mac,int item ,String items){
		// The block is item, then the String's length as one byte, then its default-charset bytes;
		// it is passed on as the only block.
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		bs.write(item);
		bs.write(items.length());
		bs.write(items.getBytes(),0,items.getBytes().length);
		return getSettingCmdData(cmd,deviceId,mac,bs.toByteArray());
	}

	/**
	 * 获取报警号码设置数据的内容
	 *
	 * @param cmd 十六进制命令字
	 * @param deviceId
	 * @param mac
	 * @param number
	 * @param battery
	 * @return
	 */
	public static byte[] getSettingAlarmCmdData(String cmd,String deviceId,String mac,String number,int battery){
		// The block starts with the fixed bytes 64 and 4, then the number's bytes with no length
		// prefix, then battery as one byte.
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		bs.write(64);
		bs.write(4);
		bs.write(number.getBytes(),0,number.getBytes().length);
		bs.write(battery);
		return getSettingCmdData(cmd,deviceId,mac,bs.toByteArray());
	}


	/**
	 * 获取设置数据的内容
	 *
	 * @param cmd 十六进制命令字
	 * @param deviceId
	 * @param mac
	 * @param items
	 * @return
	 */
	public static byte[] getSettingCmdData(String cmd,String deviceId,String mac,byte[]... items) {
		ByteArrayOutputStream board = new ByteArrayOutputStream();
		board.write("+s2c".getBytes(), 0,"+s2c".getBytes().length);
		board.write(0);
		// The count byte written later is the number of blocks, not the number of bytes.
		int length = items.length;
		// The length is 24 plus all block bytes plus 2. For example, one block from
		// getSetContents(3, 1) is 3 bytes, giving 29, which is 25 plus the count byte plus 3.
		// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so totals above 255 wrap.
		int dataLength = 24;
		for (byte[] data : items) {
			dataLength += data.length;
		}
		dataLength += 2;
		board.write(dataLength);
		// cmd is hex text reduced to one byte, so "0A" becomes 10.
		board.write(hexStrToHexInt(cmd));
		board.write(0);
		board.write(deviceId.getBytes(),0,deviceId.getBytes().length);
		// Each pair of hex digits becomes one byte, so "A1B2C3" gives 0xA1, 0xB2, 0xC3. A trailing
		// odd digit is skipped, and non-hex text throws NumberFormatException.
		for (int j = 0; j < mac.length() / 2; j++) {
			int mi = Integer.valueOf(mac.substring(j * 2, 2 + 2 * j), 16) & 0xFF;
			board.write(mi);
		}
		// userId comes from shared static state; if it is null, getBytes throws
		// NullPointerException here.
		board.write(ValueUtil.userId.getBytes(),0,ValueUtil.userId.getBytes().length);
		board.write(length);

		for (byte[] data : items) {
			// The catch is needed only because OutputStream.write(byte[]) declares IOException;
			// ByteArrayOutputStream writes to memory.
			try {
				board.write(data);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// Because + binds tighter than &, each step computes (check + byte) & 0xFF. check
		// therefore ends as the low 8 bits of the sum of every byte written so far, header
		// included, and signed bytes still yield the correct low byte.
		int check = 0x00;
		for (int i = 0; i < board.toByteArray().length; i++) {
			check = check + board.toByteArray()[i] & 0xFF;
		}
		// Worked case: a low byte of 0xA5 becomes "a5", is inverted to 0x5A, then masked with 0x73
		// to give 0x52. A check of 5 becomes "5", then 0xFA, then 0x72.
		board.write(parseHex2Opposite(Integer.toHexString(check)) & 0x73);
		return board.toByteArray();

	}
	/**
	 * The block is item, the number of values, then each value as one byte. getSetContents(3, 1,
	 * 0) gives [3, 2, 1, 0], and with no values it gives [item, 0].
	 */
	public static byte[] getSetContents(int item, int... items) {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		bs.write(item);
		bs.write(items.length);
		for (int integert : items) {
			bs.write(integert);
		}
		return bs.toByteArray();
	}

	/**
	 * 获取控制数据的内容
	 *
	 * @param cmd 十六进制命令字
	 * @param deviceId
	 * @param mac
	 * @param arg1
	 * @param arg2
	 * @return
	 */
	public static byte[] getControlCmdData(String cmd,String deviceId,String mac,int arg1,int arg2) {
		// The fixed length 28 is 25 plus a count byte of 1 and the two argument bytes written
		// after userId.
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		bs.write("+s2c".getBytes(), 0,"+s2c".getBytes().length);
		bs.write(0);
		bs.write(28);
		bs.write(hexStrToHexInt(cmd));
		bs.write(0);
		bs.write(deviceId.getBytes(),0,deviceId.getBytes().length);
		for (int i = 0; i < mac.length() / 2; i++) {
			int mi = Integer.valueOf(mac.substring(i * 2, 2 + 2 * i), 16) & 0xFF;
			bs.write(mi);
		}
		bs.write(ValueUtil.userId.getBytes(),0,ValueUtil.userId.getBytes().length);
		bs.write(1);
		bs.write(arg1);
		bs.write(arg2);
		// The check byte is built the same way as in the settings builder.
		int check = 0x00;
		for (int i = 0; i < bs.toByteArray().length; i++) {
			check = check + bs.toByteArray()[i] & 0xFF;
		}
		bs.write(parseHex2Opposite(Integer.toHexString(check)) & 0x73);
		return bs.toByteArray();
	}
	/**
	 * 获取门铃控制数据的内容
	 * @param deviceId
	 * @param mac
	 * @param option1
	 * @return
	 */
	public static byte[] getControlDoorbellCmdData(String deviceId,String mac,int option1) {
		// The single-option form sends option2 as 0.
		return getControlDoorbellCmdData(deviceId,mac,option1,0);
	}

	/**
	 * 获取门铃控制数据的内容
	 * @param deviceId
	 * @param mac
	 * @param option1
	 * @param option2
	 * @return
	 */
	public static byte[] getControlDoorbellCmdData(String deviceId,String mac,int option1,int option2) {
		// The command code is "04", and the length 27 is 25 plus option1 and option2; unlike
		// control frames, there is no count byte.
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		bs.write("+s2c".getBytes(), 0,"+s2c".getBytes().length);
		bs.write(0);
		bs.write(27);
		bs.write(hexStrToHexInt("04"));
		bs.write(0);
		bs.write(deviceId.getBytes(),0,deviceId.getBytes().length);
		for (int i = 0; i < mac.length() / 2; i++) {
			int mi = Integer.valueOf(mac.substring(i * 2, 2 + 2 * i), 16) & 0xFF;
			bs.write(mi);
		}
		bs.write(ValueUtil.userId.getBytes(),0,ValueUtil.userId.getBytes().length);
		bs.write(option1);
		bs.write(option2);
		int check = 0x00;
		for (int i = 0; i < bs.toByteArray().length; i++) {
			check = check + bs.toByteArray()[i] & 0xFF;
		}
		bs.write(parseHex2Opposite(Integer.toHexString(check)) & 0x73);
		return bs.toByteArray();
	}
	/**
	 * 获取添加探测器数据的内容
	 * @param deviceId
	 * @param mac
	 * @param identfy
	 * @param item
	 * @param id
	 * @return
	 */
	public static byte[] getAddDetectorCmdData(String deviceId,String mac,String identfy,int item,String id) {
		// The command code is "05". The length 29 + id.length() is 25 plus the count, identfy,
		// item and id-length bytes, plus id's characters.
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		bs.write("+s2c".getBytes(), 0,"+s2c".getBytes().length);
		bs.write(0);
		bs.write(29+id.length());
		bs.write(hexStrToHexInt("05"));
		bs.write(0);
		bs.write(deviceId.getBytes(),0,deviceId.getBytes().length);
		for (int i = 0; i < mac.length() / 2; i++) {
			int mi = Integer.valueOf(mac.substring(i * 2, 2 + 2 * i), 16) & 0xFF;
			bs.write(mi);
		}
		bs.write(ValueUtil.userId.getBytes(),0,ValueUtil.userId.getBytes().length);
		bs.write(1);
		// identfy is hex text reduced to one byte, so "1F" becomes 31.
		bs.write(hexStrToHexInt(identfy));
		bs.write(item);
		bs.write(id.length());
		bs.write(id.getBytes(),0,id.getBytes().length);
		int check = 0x00;
		for (int i = 0; i < bs.toByteArray().length; i++) {
			check = check + bs.toByteArray()[i] & 0xFF;
		}
		bs.write(parseHex2Opposite(Integer.toHexString(check)) & 0x73);
		return bs.toByteArray();
	}
	/**
	 * 获取删除探测器数据的内容
	 * @param deviceId
	 * @param mac
	 * @param identfy
	 * @param id
	 * @return
	 */
	public static byte[] getDeleteDetectorCmdData(String deviceId,String mac,String identfy,int id) {
		// The command code is "06", and the length 28 is 25 plus the count, identfy and id bytes.
		// id keeps only its low 8 bits.
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		bs.write("+s2c".getBytes(), 0,"+s2c".getBytes().length);
		bs.write(0);
		bs.write(28);
		bs.write(hexStrToHexInt("06"));
		bs.write(0);
		bs.write(deviceId.getBytes(),0,deviceId.getBytes().length);
		for (int i = 0; i < mac.length() / 2; i++) {
			int mi = Integer.valueOf(mac.substring(i * 2, 2 + 2 * i), 16) & 0xFF;
			bs.write(mi);
		}
		bs.write(ValueUtil.userId.getBytes(),0,ValueUtil.userId.getBytes().length);
		bs.write(1);
		bs.write(hexStrToHexInt(identfy));
		bs.write(id);
		int check = 0x00;
		for (int i = 0; i < bs.toByteArray().length; i++) {
			check = check + bs.toByteArray()[i] & 0xFF;
		}
		bs.write(parseHex2Opposite(Integer.toHexString(check)) & 0x73);
		return bs.toByteArray();
	}
	/**
	 * 获取布防/撤防数据的内容
	 * @param deviceId
	 * @param mac
	 * @param item
	 * @return
	 */
	public static byte[] getArmAndDisArmCmdData(String deviceId,String mac,int item) {
		// The command code is "01", and the length 27 is 25 plus item and a fixed 0 byte, with no
		// count byte.
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		bs.write("+s2c".getBytes(), 0,"+s2c".getBytes().length);
		bs.write(0);
		bs.write(27);
		bs.write(hexStrToHexInt("01"));
		bs.write(0);
		bs.write(deviceId.getBytes(),0,deviceId.getBytes().length);
		for (int i = 0; i < mac.length() / 2; i++) {
			int mi = Integer.valueOf(mac.substring(i * 2, 2 + 2 * i), 16) & 0xFF;
			bs.write(mi);
		}
		bs.write(ValueUtil.userId.getBytes(),0,ValueUtil.userId.getBytes().length);
		bs.write(item);
		bs.write(0);
		int check = 0x00;
		for (int i = 0; i < bs.toByteArray().length; i++) {
			check = check + bs.toByteArray()[i] & 0xFF;
		}
		bs.write(parseHex2Opposite(Integer.toHexString(check)) & 0x73);
		return bs.toByteArray();
	}
	/**
	 * 十六进制字符串转化成一个字节的数值
	 * @param num
	 * @return
	 */
	public static int hexStrToHexInt(String num) {
		// Parses base 16 and keeps the low 8 bits, so "1FF" gives 511 and then 0xFF. Empty or
		// non-hex text throws NumberFormatException.
		return Integer.valueOf(num, 16) & 0xFF;
	}
	public static int parseHex2Opposite(String str16){
		// Turns the hex text into bytes, inverts every bit, re-encodes the result as hex and
		// parses it back; the 0xFF mask keeps only the last byte. For example, "a5" gives 0xA5,
		// then 0x5A, then "5A", then 90. For one byte, the result is 255 minus the value.
		byte[] bs = parseHexStr2Byte(str16);
		byte[] re_bs = new byte[bs.length];
		int index = 0;
		for(byte b : bs){
			re_bs[index] = (byte)(~b); // 取反
			index++;
		}
		return hexStrToHexInt(parseByte2HexStr(re_bs));
	}
	/**
	 * 将二进制转换成16进制
	 *
	 * @param buf
	 * @return
	 */
	public static String parseByte2HexStr(byte buf[]) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Masking with 0xFF maps a signed byte to 0..255 before formatting, so -91 prints as
			// "a5" instead of a negative number.
			String hex = Integer.toHexString(buf[i] & 0xFF);
			// Single digits are padded so every byte takes two characters; 0x05 becomes "05".
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 将16进制转换为二进制
	 *
	 * @param string
	 * @return
	 */
	public static byte[] parseHexStr2Byte(String string) {
		// A lone digit needs its own branch because the pair loop would run zero times for a
		// length of 1.
		if (string.length() == 1) {
			return new byte[]{(byte) Integer.parseInt(string, 16)};
		} else {
			byte[] bytes = new byte[string.length() / 2];
			for (int i = 0; i < string.length() / 2; i++) {
				// Each pair is read as the high digit times 16 plus the low digit. The byte casts
				// wrap, so "A5" gives 10, then 160, which wraps to -96, and adding 5 gives -91,
				// whose bit pattern is 0xA5.
				byte a = (byte) Integer.parseInt(string.substring(i * 2, i * 2 + 1), 16);
				byte b = (byte) Integer.parseInt(string.substring(i * 2 + 1, i * 2 + 2), 16);
				a = (byte) (a * 16);
				a = (byte) (a + b);
				bytes[i] = a;
			}
			return bytes;
		}
	}
}
