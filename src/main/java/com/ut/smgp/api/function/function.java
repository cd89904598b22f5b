/*
 * Collects stateless helpers for building and reading SMGP packets: re-decoding strings between
 * charsets, fixed-width zero-padded byte fields, big-endian integer encoding, MD5 digests and a
 * month-to-second timestamp. head2Byte packs a packet header by calling int2Byte three times, and
 * smgpLogic combines memset, strcpy and getMD5 to build the login authenticator. Most conversion
 * errors are caught and printed rather than thrown, so callers get a fallback value instead of an
 * exception. The class holds no fields, so one instance can be shared freely.
 */
package com.ut.smgp.api.function;

import com.ut.smgp.api.structure.SMGPHeadStruct;

import java.security.MessageDigest;
import java.util.GregorianCalendar;

/**
 * <p>String ,Integer,byte[]格式之间进行转换</>
 * <p>其中int转换为byte[]按照smgp中的方法进行，即高位在前，低位在后</p>
 * 
 * 	<p>String => byte[] 连续放置在byte[]，以0补足最后末尾</p>
 * 	<p>int & byte[len] => int 取前4个byte，低位在前，高位在后</p>
 * 	<p>byte[len] & length => int 同上</p>
 * 	<p>int & length => byte[] 按照smgp理论转换，高位在前，低位在后</p>
 */
/**
 *
 * function为公用的函数类，其中包括了类型之间的转换等函数。本身没有负责什么中心的功能
 *
 */
public class function{
	/**
	* 将字符串从一个字符集转换为其他字符集，中文中一般转换代码为ISO8859_1, GBK, GB2312, Big5
	*/
	public String codeConver(String Input,String StandardFrom,String StandardTo){
		String conResult =  new String();
		try{
			// Encodes with StandardFrom and decodes those same bytes as StandardTo; an unknown
			// charset name or a null Input lands in the catch, which returns the four-letter text
			// "null" rather than a null reference.
			byte[] bytes = Input.getBytes(StandardFrom);
			conResult = new String(bytes,StandardTo);
		}
		catch(Exception e){
			System.out.println(e);
			return "null";
		}
		return conResult;
	}

	/**
	* 将字符串以给定字符集进行解码
	*/
	public String   clearConver(String Input,String StandardFrom){
		String conResult =  new String();
		try{
			byte[] bytes = Input.getBytes(StandardFrom);
			// Decodes with the platform default charset, so the result depends on the running
			// JVM's setting.
			conResult = new String(bytes);
		}
		catch(Exception e){
			System.out.println(e);
			return "null";
		}
		return conResult;
	}

	/**
	* 将字符串编码转为其他字符集
	*/
	public String codeConver(String Input,String StandardTo){
		String conResult =  new String();
		try{
			// Encodes with the platform default charset before decoding the bytes as StandardTo.
			byte[] bytes = Input.getBytes();
			conResult = new String(bytes,StandardTo);
		}
		catch(Exception e){
			System.out.println(e);
			return "null";
		}
		return conResult;
	}

	/**
	* 根据不同的短消息编码,将字符串内容设置为对应的编码
	*/
	public String codeConver(String src,int msgFormat){
		String result = src;
		String initEncoding="GB2312";
		try {
			// Each branch encodes src as GB2312 and reinterprets those bytes in the target
			// charset; any other msgFormat returns src unchanged, and so does any exception,
			// because result is only reassigned on success.
			if (msgFormat == 8) { //UCS2 编码
				result = new String(src.getBytes(initEncoding), "UTF-16BE");
			}
			else if (msgFormat == 0) { //ASCII编码
				result= new String(src.getBytes(initEncoding), "US-ASCII");
			}
			else if (msgFormat == 3) { //写卡操作
				result= new String(src.getBytes(initEncoding), "US-ASCII");
			}
			else if (msgFormat == 4) { //二进制信息
				result= new String(src.getBytes(initEncoding), "US-ASCII");
			}
		}
		catch (IndexOutOfBoundsException e) {
			System.out.println("submitStruct String2Byte error:" + e);
		}
		catch (ArrayStoreException e) {
			System.out.println("submitStruct String2Byte error:" + e);
		}
		catch (Exception e) {
			System.out.println("submitStruct String2Byte error:" + e);
		}
		return result;
	}

	/**
	*根据进入的字符串，来set byte[]中的值，byte[]的长度为len，超过string的长度部分，用0填充。
	*/
	public byte[] getBytes( String src,int len){
		// The new array starts all zero, so bytes past the string's default-charset encoding stay
		// 0; if the encoding is longer than len, arraycopy throws before copying, the error is
		// printed and an all-zero array of length len is returned.
		byte[] result = new byte[len];
		try{
			byte[] temp = src.getBytes();
			System.arraycopy(temp, 0, result, 0, temp.length);
		}
		catch (IndexOutOfBoundsException e){
			System.out.println("submitStruct String2Byte error:" + e);
		}
		catch (ArrayStoreException e){
			System.out.println("submitStruct String2Byte error:" + e);
		}
		catch (Exception e){
			System.out.println("submitStruct String2Byte error:" + e);
		}
		return result;
	}
	/**
	 * 将string[]中的数据放到byte[]中，长度为len*src.length，没够的byte以0补齐
	 * 
	 *
	 */
	public byte[] getBytes( String[] src,int len){
		// Each string gets its own len-wide slot at offset i*len; for example {"ab","c"} with len
		// 3 gives a,b,0,c,0,0. A string whose GB2312 encoding exceeds len throws inside the loop,
		// which leaves that slot zero while later strings are still copied.
		byte[] result = new byte[len * src.length];
		//按照源数组中数据个数进行设置
		for(int i=0;i<src.length;i++){
			try{
				byte[] temp = src[i].getBytes("GB2312");
				System.arraycopy(temp, 0, result, i*len, temp.length);
			}
			catch (IndexOutOfBoundsException e){
				System.out.println("submitStruct String2Byte error:" + e);
			}
			catch (ArrayStoreException e){
				System.out.println("submitStruct String2Byte error:" + e);
			}
			catch (Exception e){
				System.out.println("submitStruct String2Byte error:" + e);
			}
		}
		return result;
	}
	/**
	 * 将byte[]中前len个byte全部设为0
	 */
	public void memset(byte[] Input,int len){
		// Input must hold at least len bytes, or an ArrayIndexOutOfBoundsException escapes to the
		// caller.
		for(int i=0;i<len;i++){
			Input[i]=0;
		}
	}

	/**
	 * 将Input中前len个byte复制到tar的pos位置，末尾补0，返回复制的个数
	 */
	public int strcpy(byte[] tar,byte[] Input,int pos,int len){
		int i = 0;
		for(;i<len;i++){
			tar[i+pos] =  Input[i];
		}
		// The terminating zero goes at pos+len, so tar needs at least pos+len+1 bytes; for any
		// non-negative len the return value equals len.
		tar[i+pos] = 0;
		return i;
	}
	/**
	*返回给出的byte[]的MD5编码
	*/
	public byte[] getMD5(byte[] source, int length){
		byte[] tmp = null;
		String    algorithm = "MD5";
		try          {
			// Digests only the first length bytes of source; the result is 16 bytes, or null if
			// MessageDigest cannot supply MD5.
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(source,0,length);
			tmp = md.digest();
		}catch (Exception e){   
			e.printStackTrace(System.err);
		}
		return tmp;
	}

	/**
	*将SMGPHeadStruct转换为byte[]
	*/
	public byte[] head2Byte(SMGPHeadStruct head){
		// Twelve bytes: packageSize, requestId and sequenceId, each written big-endian by int2Byte
		// at offsets 0, 4 and 8.
		byte[] result = new byte[12];
		System.arraycopy(int2Byte(head.packageSize), 0, result, 0, 4);
		System.arraycopy(int2Byte(head.requestId), 0, result, 4, 4);
		System.arraycopy(int2Byte(head.sequenceId), 0, result, 8, 4);
		return result;
	}

	/**
	* 将byte转换为int
	*/
	public int byte2Int(byte x){
		// Reads the byte as unsigned, so -1 (0xFF) becomes 255.
		return x >=0 ? x : 256+x;
	}

	/**
	 * 将byte[]的前4个byte按照低位在前，高位在后的原则进行转换,转换为4个byte的组合。
	 */
	public static int byte2Int(byte[] Input){
		// Byte 0 is the lowest: {1,0,0,0} gives 1 and {0,1,0,0} gives 256, the reverse of
		// int2Byte's big-endian layout; Input needs at least four bytes.
		return ( (Input[3] >= 0 ? Input[3]:256+Input[3]) * 16777216) + ( (Input[2] >= 0 ? Input[2]:256+Input[2]) * 65536) + ( (Input[1] >= 0 ? Input[1]:256+Input[1]) * 256) + (Input[0] >= 0 ? Input[0]:256+Input[0]);
	}
	/**
	 * 取出byte[]中从pos开始的len个byte，按照低位在前，高位在后的原则转换其前4个byte。
	 */
	public int byte2Int(byte[] Input,int pos,int len){
		// Copies len bytes starting at pos and decodes only the first four of them, so len must be
		// at least 4.
		byte[] innerBuf = new byte[len];
		System.arraycopy(Input, pos, innerBuf, 0, len);
		return byte2Int(innerBuf);
	}

	/**
	 * 将int 转换为byte[4]，高位在前，低位在后
	 */
	public byte[] int2Byte(int Input){
		byte[] result = new byte[4];
		// Unsigned shifts move the next byte into the low position each time, so 258 becomes
		// {0,0,1,2}.
		result[3] = (byte) Input;
		Input = Input >>> 8;
		result[2] = (byte) Input;
		Input = Input >>> 8;
		result[1] = (byte) Input;
		Input = Input >>> 8;
		result[0] = (byte) Input;
		return result;
	}

	/**
	 * 将Int的内容按照高位在前，低位在后的原则进行转换,转换为byte[len]。
	 */
	public byte[] int2Byte(int Input,int len){
		byte[] result = new byte[len];
		int i;
		for (i = 0; i < len; i++){
			// Fills from the last slot backwards; len 2 keeps only the low two bytes (258 gives
			// {1,2}), and any slot beyond the fourth is 0 because four >>> 8 shifts leave nothing.
			result[len-i-1] = (byte) Input;
			Input = Input >>> 8;
		}
		return result;
	}


	/**
	 * 格式化当前时间，转换为"MMDDHHMMSS"
	 */
	public String getCurrentTimeStamp() {
		byte[] time = new byte[4];
		GregorianCalendar todaysdate = new GregorianCalendar();
		// GregorianCalendar.MONTH is zero-based, hence the +1.
		int month = todaysdate.get(GregorianCalendar.MONTH) + 1;
		int day = todaysdate.get(GregorianCalendar.DAY_OF_MONTH);
		int hour = todaysdate.get(GregorianCalendar.HOUR_OF_DAY);
		int minute = todaysdate.get(GregorianCalendar.MINUTE);
		int second = todaysdate.get(GregorianCalendar.SECOND);
		
		String strMonth = Integer.toString(month);
		String strDay = Integer.toString(day);
		String strHour = Integer.toString(hour);
		String strMinute = Integer.toString(minute);
		String strSecond = Integer.toString(second);

		// Each part is padded to two digits, so 5 March at 09:07:03 yields "0305090703", always
		// ten characters long.
		if (day < 10) {
			strDay = "0" + strDay;
		}

		if (month < 10) {
			strMonth = "0" + strMonth;
		}

		if (hour < 10) {
			strHour = "0" + strHour;
		}

		if (minute < 10) {
			strMinute = "0" + strMinute;
		}

		if (second < 10) {
			strSecond = "0" + strSecond;
		}

		StringBuffer strDate = new StringBuffer(strMonth);
		strDate.append(strDay);
		strDate.append(strHour);
		strDate.append(strMinute);
		strDate.append(strSecond);

		return strDate.toString();
	}//end function getCurrentTimeStamp

	/**
	 * 功能说明: 字符串替换操作<br> 入口参数: strSource　　　　源　　　<br>
	 * 入口参数: strForm　　　　源字符串<br> 入口参数: strTo　　　　目标字符串<br>
	 * 返回参数: 一个新的String对象<br>
	 */
	public String replace(String strSource, String strFrom, String strTo)
	{
		// Appends the text before each match and then strTo, and continues searching after the
		// match, so inserted text is never rescanned; replace("a b c", " ", "") gives "abc".
		if (strSource == null)
			return ""; // 如果源字符串为空返回一个空值
		String strDest = ""; // 存放目标字符串的变量
		int intFromLen = strFrom.length(); // 源字符串长度
		int intPos;
		while ((intPos = strSource.indexOf(strFrom)) != -1)
		{
			strDest += strSource.substring(0, intPos);
			strDest += strTo;
			strSource = strSource.substring(intPos + intFromLen);
		}
		strDest += strSource;
		return strDest;
	}
}
