/*
 * Command-line demo of the client: it loads settings with initSMGPAPI and stops on any nonzero
 * result. It then sends the text once to the first number with a status report requested, then
 * once per number as a batch without reports, runs a link test, polls for deliveries three times
 * and disconnects. Each step prints the call's result, and each send prints the MsgId the client
 * sets on the submitStruct.
 */
import com.ut.smgp.api.SMGP;
import com.ut.smgp.api.structure.deliverMsg;
import com.ut.smgp.api.structure.deliverStruct;
import com.ut.smgp.api.structure.submitStruct;

/**
 * Sends a text with the settings in ../config/smgpc.ini, then prints what the gateway delivers.
 * java -cp ../target/classes SmgpExample.java 13800000001,13800000002 hello
 */
public class SmgpExample {

	/**
	 * Content is GBK-encoded and MsgLength is its byte count, so "hello" gives 5 while each
	 * Chinese character adds two.
	 */
	static submitStruct message(String[] numbers, String text, int needReport) throws Exception {
		submitStruct submit = new submitStruct();
		submit.setNeedReport(needReport);
		submit.setMsgFormat(15);
		submit.setSrcTermId("10690001");
		submit.setDestTermIdCount(numbers.length);
		submit.setDestTermId(numbers);
		submit.setMsgContent(text.getBytes("GBK"));
		submit.setMsgLength(submit.getMsgContent().length);
		return submit;
	}

	/**
	 * trim drops the NUL padding of fixed-width fields, since it strips every character up to the
	 * space.
	 */
	static String text(byte[] b) throws Exception {
		return new String(b, "GBK").trim();
	}

	public static void main(String[] args) throws Exception {
		String[] numbers = args[0].split(",");
		SMGP smgp = new SMGP();
		int result = smgp.initSMGPAPI();
		System.out.println("initSMGPAPI: " + result);
		if (result != 0) {
			return;
		}

		submitStruct single = message(new String[] { numbers[0] }, args[1], 1);
		System.out.println("SMGPSendSingle: " + smgp.SMGPSendSingle(single) + " MsgId " + single.getMsgId());

		submitStruct[] multi = new submitStruct[numbers.length];
		for (int i = 0; i < numbers.length; i++) {
			multi[i] = message(new String[] { numbers[i] }, args[1], 0);
		}
		int[] results = smgp.SMGPSendMulti(multi, 5000);
		for (int i = 0; i < results.length; i++) {
			System.out.println("SMGPSendMulti " + numbers[i] + ": " + results[i] + " MsgId " + multi[i].getMsgId());
		}

		System.out.println("SMGPActiveTest: " + smgp.SMGPActiveTest());

		for (int n = 0; n < 3; n++) {
			deliverMsg msg = smgp.SMGPDeliver(5000);
			System.out.println("SMGPDeliver: " + msg.getResult());
			for (deliverStruct d : msg.getDeliver()) {
				System.out.println("  from " + text(d.getSrcTermId()) + " to " + text(d.getDestTermId())
						+ (d.getIsReport() == 1 ? " report: " : " message: ") + text(d.getMsgContent()));
			}
		}

		System.out.println("SMGPDisconnect: " + smgp.SMGPDisconnect());
	}
}
