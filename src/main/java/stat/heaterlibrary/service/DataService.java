/*
 * Holds the heater settings as one shared byte array in the A layout. The array is created once
 * per process through GetBin, restored from SetupData as a one-char-per-byte string and written
 * back there. Incoming data reaches setBs with its protocol type, and type 2 input is first
 * unpacked into the A layout. getBs4type packs it back the same way for sending. In between, UI
 * code reads and edits single bytes through the numbered getters and setters, which also map mode
 * values to drawable ids and colors.
 */
package stat.heaterlibrary.service;

import android.content.Context;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stat.heaterlibrary.Bin.ThermometerBin;
import stat.heaterlibrary.Bin.UiBin;
import stat.heaterlibrary.R;
import stat.heaterlibrary.help.ByteHelp;
import stat.heaterlibrary.help.MyLog;
import stat.heaterlibrary.sql.SetupData;

public class DataService {

	private SetupData setupData;
	/** The state is kept as text, one char per byte. */
	private static final Charset BYTES = Charset.forName("ISO-8859-1");

	/**
	 * Block size used for slicing and offsets: coefficient * 7 = 168, so get12..get15 address
	 * bytes 180 to 183.
	 */
	private int coefficient = 24;
	/**
	 * Size of the zero-filled array built when nothing is stored, and of the fallback array that
	 * getBs4type returns for an unknown type.
	 */
	private int length=184;

	/**
	 * Live state in the A layout; every accessor indexes into it directly, so replacing it through
	 * setBs changes what all of them see.
	 */
	private byte[] bs;
	private List<Integer> list_image_off;
	private List<Integer> list_image_on;
	List<UiBin> list_UiBins;
	private static DataService dataService;
	/**当前使用的数据协议
	 * 1：TepHeat标准版A协议
	 * 2：TepHeatB加强功能协议*/
	public int type;
	private ThermometerBin mThermometerBin;

	/**
	 * Lazily creates the single instance without locking; the Context is only used on the first
	 * call.
	 */
	public static DataService GetBin(Context context) {
		if(dataService==null){
			dataService=new DataService(context);
		}
		return dataService;
	}
	private DataService(Context context) {
		setupData = SetupData.getSetupData(context);
		initBs();
	}
	public void setTemp(int i, int j) {
		if(i<bs.length)
		bs[i] = (byte) j;
	}
	
	public byte[] getBs() {
		return bs;
	}
	/**
	 * Type 1 is stored as given, not copied, and type 2 is unpacked to 186 bytes; any other type
	 * leaves bs null.
	 */
	public void setBs(byte[]bs,int type) {
		MyLog.log("添加数据:"+type);
		this.bs=null;
		this.type=type;
		switch (type) {
			case 1:
				this.bs=bs;
				break;
			case 2:
				this.bs=bytesB2A(bs);
				break;
			default:
				break;
		}
	}

	/**
	 * Packs the A array into the 102-byte type 2 layout, the inverse of bytesB2A; arrays shorter
	 * than 186 are returned as they are. Example: A bytes 3 and 2 give l = 1 and h = 2, so the
	 * packed byte is 2*16+1 = 33.
	 */
	private byte[] bytesA2B() {

		byte [] bs2;

		if(bs.length<186){
			bs2=bs;
		}else{
			bs2=new byte[102];
			bs2[0]=bytesB2A1(bs[0]);
			bs2[1]=bs[1];
			bs2[2]=bs[2];
			bs2[3]=bytesB2A3(bs[3]);
			bs2[4]=bs[4];
			bs2[5]=bs[5];
			int b;
			int i2=6;
			// two A bytes (low, high) are packed into one B byte
			for (int i = 6; i < 174; i++) {
				b=bs[i];
				byte l=(byte) (4-b);
				i++;
				b=bs[i];
				byte h=(byte) (4-b);
				b=h*16+l;
				bs2[i2]=(byte) b;
				MyLog.log("i2:"+i2+":"+bs2[i2]+","+l+","+h);
				i2++;
			}
			bs2[90]=bs[174];
			bs2[91]=bs[175];
			bs2[92]=bs[176];
			bs2[93]=bs[177];
			bs2[94]=bs[178];
			bs2[95]=bs[179];
			bs2[96]=bs[180];
			// Bytes 181 and 182 trade places here, matching the swap in bytesB2A.
			bs2[97]=bs[182];
			bs2[98]=bs[181];
			bs2[99]=bs[183];
			bs2[100]=bs[184];
			bs2[101]=bs[185];
		}
		return bs2;

	}
	/**
	 * Unpacks a type 2 array into a new 186-byte A array, assigning it to the field as well as
	 * returning it. The input needs at least 101 bytes; byte 101 is copied only when present.
	 * Example: packed 33 gives h = 2, l = 1, stored as 4-1 = 3 then 4-2 = 2.
	 */
	private byte[] bytesB2A(byte[] bs2) {

		if (bs2 == null) {
			MyLog.log("bs2==null:");
			return bs;
		}
		bs=new byte[186];
		// Bytes 0 and 3 use value maps that are their own inverse, so the same helpers serve both
		// directions.
		bs[0]=bytesB2A1(bs2[0]);
		bs[1]=bs2[1];
		bs[2]=bs2[2];
		bs[3]=bytesB2A3(bs2[3]);
		bs[4]=bs2[4];
		bs[5]=bs2[5];
		int b;
		int i2=6;
		// each B byte is unpacked into two A bytes (low, high)
		for (int i = 6; i < 90; i++) {
			b=bs2[i];
			byte h=(byte) (b/16);
			byte l=(byte) (b%16);
			bs[i2]=(byte) (4-l);
			i2++;
			bs[i2]=(byte) (4-h);
			i2++;
		}
		bs[174] = bs2[90];
		bs[175] = bs2[91];
		bs[176] = bs2[92];
		bs[177] = bs2[93];
		bs[178] = bs2[94];
		bs[179] = bs2[95];
		bs[180] = bs2[96];

		bs[182] = bs2[97];
		bs[181] = bs2[98];

		bs[183] = bs2[99];
		bs[184] = bs2[100];
		if(bs2.length>=102)
			bs[185] = bs2[101];
		int i2v=1;
		// This loop only logs the tail bytes; it changes nothing.
		for (int i = 89; i < bs2.length; i++) {
			MyLog.log(i+":"+bs2[i]+":"+i2v);
			i2v++;
		}
		MyLog.log("byteB2A，bs2:"+bs2.length);
		MyLog.log("byteB2A，bs:"+bs.length);
		return bs;
	}

	/**
	 * Maps 0..4 to 4..0; any other value passes through.
	 */
	private byte bytesB2A3(byte b) {
		switch (b) {
			case 0:
				return 4;
			case 1:
				return 3;
			case 2:
				return 2;
			case 3:
				return 1;
			case 4:
				return 0;
		}
		return b;
	}

	/**
	 * Swaps 1 and 3, leaving other values unchanged.
	 */
	private byte bytesB2A1(byte b) {
		MyLog.log("bytesB2A1:"+b+":"+(b==3));
		if (b == 3) {
			MyLog.log("bytesB2A1:"+b);
			return 1;
		}
		if(b==1)
			return 3;
		return b;
	}

	/**
	 * Reads the key "BsString" that save() writes, one char per byte. When it is absent or empty,
	 * the data starts as 184 zero bytes.
	 */
	private void initBs() {
		if (null == bs) {
			String succ = setupData.read("BsString");

			if (succ == null || succ.equals("")) {
				bs = new byte[length];
				for (int i = 0; i < bs.length; i++) {
					bs[i] = 0;

				}

				succ = new String(bs, BYTES);

				setupData.save("BsString", succ);

			} else {
				// ISO-8859-1 turns each char back into exactly one byte, so the restored array has
				// the saved length.
				bs = succ.getBytes(BYTES);
			}
		}

	}

	public int get1() {
		return bs[0];
	}
	public int get1Image(int b1) {
		int image = -1;
		switch (b1) {
		case 0:
			image = R.drawable.auto;
			break;
		case 1:
			image = R.drawable.turbo;
			break;
		case 2:
			image = R.drawable.off;
			break;
		case 3:// anti
			image = R.drawable.antifro_pre;
			break;

		default:
			break;
		}
		return image;
	}

	public int get1Image() {
		return get1Image(bs[0]);
	}

	/**
	 * Cycles byte 0 through 0..3, wrapping 3 to 0.
	 */
	public int getNext1() {

		bs[0]++;
		if (bs[0] == 4) {
			bs[0] = 0;
		}
		return bs[0];
	}

	public int next1() {
		getNext1();
		return get1Image();
	}

	public int next4Data() {
		add4();

		return bs[3];
	}

	/**
	 * Cycles byte 3 through 0..4, wrapping 4 to 0.
	 */
	private void add4() {

		bs[3]++;
		if (bs[3] == 5) {
			bs[3] = 0;
		}
	}

	public int get4() {

		return bs[3];
	}

	public int get4Image(int b4) {
		int image;
		switch (b4) {
		case 0:// off
			image = R.drawable.off;
			break;
		case 1:// anti
			image = R.drawable.antifro_pre;
			break;
		case 2:// eco
			image = R.drawable.ecoon_pre;
			break;
		case 3:// semi
			image = R.drawable.semi_pre;
			break;
		case 4:// comf
			image = R.drawable.comf_pre;
			break;
		default:
			image = R.drawable.ic_launcher;
			break;
		}
		return image;
	}

	/**
	 * Returns the temperature byte for a mode (1 -> byte 183, 2 -> 182, 3 -> 181, 4 -> 180), never
	 * below 10; other modes give 0.
	 */
	public int getModeData(int b4){
		int i = 0;
		switch (b4) {
			case 1:// anti
				i=get15();
				break;
			case 2:// eco
				i=get14();
				break;
			case 3:// semi
				i=get13();
				break;
			case 4:// comf
				i=get12();
				break;
		}
		return i;
	}
	public int get4Image() {
		return get4Image(bs[3]);

	}

	public int get3() {

		return bs[2];
	}

	public void set3(byte b) {

		bs[2] = b;
	}

	public byte get2() {

		return bs[1];
	}

	public int get5() {

		return bs[4];
	}

	public void set5(int t) {

		bs[4] = (byte) t;
	}

	public int get6() {
		return ByteHelp.byteToInt(bs[5]);
	}

	public void set6(int t) {

		bs[5] = (byte) t;
	}

	public void showBs() {
		for (byte b : bs) {
			MyLog.log("b:" + b);

		}

	}

	/**
	 * Writes the whole array under the same key that initBs reads; edits made through the setters
	 * are kept only after this runs.
	 */
	public void save() {
		String succ = new String(bs, BYTES);
		setupData.save("BsString", succ);

	}

	public int get15() {

		return  getmi5(bs[coefficient * 7 + 15]);
	}

	public void set15(int t) {
		MyLog.log("coefficient * 7 + 12]:"+(coefficient * 7 + 15));
		bs[coefficient * 7 + 15] = (byte) t;
	}
	public int get14() {

		return getmi5(bs[coefficient * 7 + 14]);
	}

	public void set14(int t) {
		MyLog.log("coefficient * 7 + 12]:"+(coefficient * 7 + 14));
		bs[coefficient * 7 + 14] = (byte) t;
	}
	public int get13() {

		return getmi5(bs[coefficient * 7 + 13]);
	}

	public void set13(int t) {
		MyLog.log("coefficient * 7 + 12]:"+(coefficient * 7 + 13));
		bs[coefficient * 7 + 13] = (byte) t;
	}
	public int get12() {

		return getmi5(bs[coefficient * 7 + 12]);
	}

	public void set12(int t) {
		MyLog.log("coefficient * 7 + 12]:"+(coefficient * 7 + 12));
		bs[coefficient * 7 + 12] = (byte) t;

	}

	/**
	 * Clamps to a floor of 10: a stored 7 reads as 10, 42 as 42.
	 */
	private int getmi5(byte b) {
		if(b<10)
			return 10;
		return b;
	}

	public List<Integer> getImageOff() {
		if (null == list_image_off) {
			list_image_off = new ArrayList<Integer>();
			list_image_off.add(R.drawable.comf2);
			list_image_off.add(R.drawable.semi);
			list_image_off.add(R.drawable.eco);
			list_image_off.add(R.drawable.anti);

		}
		return list_image_off;
	}

	public List<Integer> getImageOn() {
		if (null == list_image_on) {
			list_image_on = new ArrayList<Integer>();
			list_image_on.add(R.drawable.comf_pre);
			list_image_on.add(R.drawable.semi_pre);
			list_image_on.add(R.drawable.ecoon_pre);
			list_image_on.add(R.drawable.antifro_pre);

		}
		return list_image_on;
	}

	/**
	 * Built once and cached; ids 4 down to 0 each pair an off-state image, an on-state image and a
	 * color.
	 */
	public List<UiBin> getUiBin() {

		if (null == list_UiBins) {
			list_UiBins = new ArrayList<UiBin>();
			list_UiBins.add(new UiBin(4, "comf", R.drawable.comf2, R.drawable.comf_pre, Color.RED));
			list_UiBins.add(new UiBin(3, "comf", R.drawable.semi, R.drawable.semi_pre, Color.rgb(255,127,29)));
			list_UiBins.add(new UiBin(2, "comf", R.drawable.eco, R.drawable.ecoon_pre, Color.rgb(131,255,145)));
			list_UiBins.add(new UiBin(1, "comf", R.drawable.anti, R.drawable.antifro_pre, Color.rgb(142,250,250)));
			list_UiBins.add(new UiBin(0, "comf", R.drawable.off, R.drawable.off_pre, Color.WHITE));

		}
		return list_UiBins;
	}

	/**
	 * Copies coefficient (24) bytes starting at i; when i + 24 is past the array end this throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte[] getBs(int i) {
		byte[] bs2 = new byte[coefficient];
		for (int j = 0; j < bs2.length; j++) {
			bs2[j] = bs[j + i];
		}
		return bs2;

	}

	/**
	 * Linear search by id; unknown ids give black.
	 */
	public int getColor(byte by) {

		for (UiBin uiBin : getUiBin()) {
			if (uiBin.getId() == by) {
				return uiBin.getColor();
			}
		}

		return Color.BLACK;
	}

	public int getUIBinImageOn(byte id) {

		for (UiBin uiBin : getUiBin()) {
			if (uiBin.getId() == id) {
				return uiBin.getOn_image();
			}
		}
		return R.drawable.comf2;
	}
	/**
	 * Unlike get, this has no bounds check.
	 */
	public int getByte(int i) {

		return bs[i];
	}

	public void set4(int tempSave) {
		bs[3]=(byte) tempSave;
	}
	/**
	 * Stamps the current local time into bytes 174..179 as two-digit year, month 1..12, day,
	 * weekday, hour and minute. DAY_OF_WEEK runs Sunday=1..Saturday=7, so subtracting 2 gives
	 * Monday=0..Saturday=5, and Sunday's -1 becomes 6.
	 */
	public void addTime(){

		Calendar calendar=Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		week=week-2;
		if(week<0){
			week=6;
		}
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int hm = calendar.get(Calendar.MINUTE);
		year=year%100;
		bs[168+6] =(byte) year;
		bs[169+6] =(byte) month;
		bs[170+6] =(byte) day;
		bs[171+6] =(byte) week;
		bs[172+6] =(byte) hour;
		bs[173+6] =(byte) hm;

		MyLog.log("year:"+year);
		MyLog.log("month:"+month);
		MyLog.log("day:"+day);
		MyLog.log("week:"+week);
		MyLog.log("hour:"+hour);
		MyLog.log("minute:"+hm);
	}

	/**
	 * Sets the high nibble of byte 1 from t and keeps the low nibble: 0x35 with t = 2 becomes
	 * 0x25.
	 */
	public void set2H(int t) {
		byte h=bs[1];
		byte l=(byte) (ByteHelp.byteToInt(h)%16);
		h=(byte) (t*16);
		bs[1]=(byte) (h+l);
	}
	/**
	 * Sets the low nibble of byte 1 from t and keeps the high nibble: 0x35 with t = 2 becomes
	 * 0x32.
	 */
	public void set2L(int t) {
		byte l=bs[1];
		byte h=(byte) (ByteHelp.byteToInt(l)/16);
		h=(byte) (h*16+t);
		bs[1]=h;
	}

	/**
	 * Derives the low nibble of byte 1 from bytes 4 and 5: 0 when both are zero, 2 when only byte
	 * 4 is positive, 3 when byte 5 is positive; a negative byte 4 leaves it unchanged.
	 */
	public void change2L() {

		int i5=get5();
		int i6=get6();
		if(i5==0 && i6==0){
			set2L(0);
		}else if(i5>0 && i6==0){
			set2L(2);
		}else if(i5>=0 && i6>0){
			set2L(3);
		}

	}
	/**
	 * Uses the same three-way test as change2L to choose one of the three arguments; returns 0
	 * when no case matches.
	 */
	public int getHold_holiday(int hold, int holiday, int other) {

		int i5=get5();
		int i6=get6();
		if(i5==0 && i6==0){
			return hold;
		}else if(i5>0 && i6==0){
			return holiday;
		}else if(i5>=0 && i6>0){
			return other;
		}
		return 0;

	}

	public void set1(int tempSave) {
		bs[0]=(byte) tempSave;
	}
	/**
	 * Type 1 returns the live array itself and type 2 a packed copy; other types get a fresh
	 * zeroed array of length bytes.
	 */
	public byte[] getBs4type(int getType) {
		MyLog.log("type:"+getType);
		switch (getType) {
			case 1:
				return bs;
			case 2:
				return bytesA2B();
		}
		return new byte[length];
	}
	public int get(int i) {
		if (bs.length > i)
			return bs[i];
		return 0;
	}
	public void set(int i,int b) {
		MyLog.log("index:"+i+",data:"+b);
		if (bs.length > i){
			MyLog.log("保存index:"+i+",data:"+b);
			bs[i] = (byte) b;
		}
	}
	/**
	 * Byte 185 holds half-degrees: 43 reads as 21.5. Arrays shorter than 186 give 0.
	 */
	public double getRoomTemp() {
		if(bs.length>=186) {
	    	return bs[185]/2.0;
	    	}
		return 0;
	}
	/**
	 * Reads data as triples: the first two values are halved and the third is multiplied by 12.5,
	 * so 44, 40, 4 give 22.0, 20.0, 50.0. A trailing partial triple is skipped. The holder is
	 * replaced before parsing, so after an exception it is a new bin whose lists may be unset.
	 */
	public void set3k(byte[] data) {
		try{
			mThermometerBin=new ThermometerBin();
			List<Double> list_room=new ArrayList<>();
			List<Double> list_set=new ArrayList<>();
			List<Double> list_kai=new ArrayList<>();
			double room=0;
			for (int i=0;i<data.length;i=i+3){
				if(data.length>i+2) {
					room = ByteHelp.byteToInt(data[i]) / 2.0;
					list_room.add(room);
					room = ByteHelp.byteToInt(data[i + 1]) / 2.0;
					list_set.add(room);
					room = ByteHelp.byteToInt(data[i + 2]) * 12.5;
					list_kai.add(room);
				}
			}
			mThermometerBin.setList_kai(list_kai);
			mThermometerBin.setList_room(list_room);
			mThermometerBin.setList_set(list_set);
		} catch (Exception e) {
			MyLog.log("", e);
		}
	}
	/**
	 * Null until set3k has run.
	 */
	public ThermometerBin get3k() {
		return mThermometerBin;
	}
}
