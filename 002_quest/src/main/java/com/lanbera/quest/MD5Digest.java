/*
 * Computes a 16-byte digest by buffering input into 64-byte blocks and folding each block into
 * four state words. finish pads the data, appends the bit length and writes the state out. Callers
 * reset, feed bytes, chars or strings through the update overloads, then finish and read getDigest
 * or compare with matches. computeDigest runs that sequence for one array. The 16-word scratch
 * array x is static and shared by every instance.
 */
package com.lanbera.quest;

/** Implement MD5 cryptography algorithm on digests.
 *
 * Use is for checksum purposes only, not for authentication.
 * Please consult RFC1321.
 */
public class MD5Digest {
	/**
	 * The four chaining words; they get their starting values only from reset.
	 */
	private int[] state=new int[4];
	/**
	 * Counts bits, not bytes, stepping by 8 per byte, because finish appends this total as the
	 * message length.
	 */
	private long byteCount=0;
	private byte[] buffer;
	/**
	 * Filled by finish; the second constructor lets the caller supply this array.
	 */
	byte[] digest;
	boolean finished;
	private static int[] x;
	private static final int S11=7,S12=12,S13=17,S14=22;
	private static final int S21=5,S22=9,S23=14,S24=20;
	private static final int S31=4,S32=11,S33=16,S34=23;
	private static final int S41=6,S42=10,S43=15,S44=21;

	public MD5Digest () {
		if (x==null){
			x=new int[16];
		}
		buffer= new byte[64];
		digest=new byte[16];
		finished=false;
	}

	MD5Digest(byte[] digest) {
		if (x==null){
			x=new int[16];
		}
		buffer= new byte[64];
		this.digest=digest;
		finished=false;
	}

	private int roundF(int x,int y,int z){
		return (x&y)|(~x&z);
	}

	private int roundG(int x,int y,int z){
		return (x&z)|(y&~z);
	}

	private int roundH(int x,int y,int z){
		return x^y^z;
	}

	private int roundI(int x,int y,int z){
		return y^(x|~z);
	}

	/**
	 * The shift b must lie in 1 to 31; every shift constant used here is between 4 and 22.
	 */
	private int rotateLeft(int a,int b){
		return (a<<b)|(a>>> (32-b));
	}

	private int stepF(int inA,int inB,int inC,int inD,int inX,int inS,int inT){
		return rotateLeft((inA+roundF(inB,inC,inD)+inX+inT),inS)+inB;
	}

	private int stepG(int inA,int inB,int inC,int inD,int inX,int inS,int inT){
		return rotateLeft((inA+roundG(inB,inC,inD)+inX+inT),inS)+inB;
	}

	private int stepH(int inA,int inB,int inC,int inD,int inX,int inS,int inT){
		return rotateLeft((inA+roundH(inB,inC,inD)+inX+inT),inS)+inB;
	}

	private int stepI(int inA,int inB,int inC,int inD,int inX,int inS,int inT){
		return rotateLeft((inA+roundI(inB,inC,inD)+inX+inT),inS)+inB;
	}

	/**
	 * Builds sixteen little-endian words from the block, so bytes 01 02 03 04 give 0x04030201.
	 * Then four rounds of sixteen steps each run, and the results are added into state.
	 */
	void transform(byte[] block, int offset){
		int [] x=MD5Digest.x; 
		int a=state[0];
		int b=state[1];
		int c=state[2];
		int d=state[3];
		for (int i=0;i<16;i++){
			x[i]=block[4*i+offset]&0xff;
			for (int j=1;j<4;j++){
				x[i]+=(block[4*i+j+offset]&0xff)<<(8* j);
			}
		}
		a=stepF(a,b,c,d,x[0],S11,0xd76aa478);
		d=stepF(d,a,b,c,x[1],S12,0xe8c7b756);
		c=stepF(c,d,a,b,x[2],S13,0x242070db);
		b=stepF(b,c,d,a,x[3],S14,0xc1bdceee);
		a=stepF(a,b,c,d,x[4],S11,0xf57c0faf);
		d=stepF(d,a,b,c,x[5],S12,0x4787c62a);
		c=stepF(c,d,a,b,x[6],S13,0xa8304613);
		b=stepF(b,c,d,a,x[7],S14,0xfd469501);
		a=stepF(a,b,c,d,x[8],S11,0x698098d8);
		d=stepF(d,a,b,c,x[9],S12,0x8b44f7af);
		c=stepF(c,d,a,b,x[10],S13,0xffff5bb1);
		b=stepF(b,c,d,a,x[11],S14,0x895cd7be);
		a=stepF(a,b,c,d,x[12],S11,0x6b901122);
		d=stepF(d,a,b,c,x[13],S12,0xfd987193);
		c=stepF(c,d,a,b,x[14],S13,0xa679438e);
		b=stepF(b,c,d,a,x[15],S14,0x49b40821);
		a=stepG(a,b,c,d,x[1],S21,0xf61e2562);
		d=stepG(d,a,b,c,x[6],S22,0xc040b340);
		c=stepG(c,d,a,b,x[11],S23,0x265e5a51);
		b=stepG(b,c,d,a,x[0],S24,0xe9b6c7aa);
		a=stepG(a,b,c,d,x[5],S21,0xd62f105d);
		d=stepG(d,a,b,c,x[10],S22,0x2441453);
		c=stepG(c,d,a,b,x[15],S23,0xd8a1e681);
		b=stepG(b,c,d,a,x[4],S24,0xe7d3fbc8);
		a=stepG(a,b,c,d,x[9],S21,0x21e1cde6);
		d=stepG(d,a,b,c,x[14],S22,0xc33707d6);
		c=stepG(c,d,a,b,x[3],S23,0xf4d50d87);
		b=stepG(b,c,d,a,x[8],S24,0x455a14ed);
		a=stepG(a,b,c,d,x[13],S21,0xa9e3e905);
		d=stepG(d,a,b,c,x[2],S22,0xfcefa3f8);
		c=stepG(c,d,a,b,x[7],S23,0x676f02d9);
		b=stepG(b,c,d,a,x[12],S24,0x8d2a4c8a);
		a=stepH(a,b,c,d,x[5],S31,0xfffa3942);
		d=stepH(d,a,b,c,x[8],S32,0x8771f681);
		c=stepH(c,d,a,b,x[11],S33,0x6d9d6122);
		b=stepH(b,c,d,a,x[14],S34,0xfde5380c);
		a=stepH(a,b,c,d,x[1],S31,0xa4beea44);
		d=stepH(d,a,b,c,x[4],S32,0x4bdecfa9);
		c=stepH(c,d,a,b,x[7],S33,0xf6bb4b60);
		b=stepH(b,c,d,a,x[10],S34,0xbebfbc70);
		a=stepH(a,b,c,d,x[13],S31,0x289b7ec6);
		d=stepH(d,a,b,c,x[0],S32,0xeaa127fa);
		c=stepH(c,d,a,b,x[3],S33,0xd4ef3085);
		b=stepH(b,c,d,a,x[6],S34,0x4881d05);
		a=stepH(a,b,c,d,x[9],S31,0xd9d4d039);
		d=stepH(d,a,b,c,x[12],S32,0xe6db99e5);
		c=stepH(c,d,a,b,x[15],S33,0x1fa27cf8);
		b=stepH(b,c,d,a,x[2],S34,0xc4ac5665);
		a=stepI(a,b,c,d,x[0],S41,0xf4292244);
		d=stepI(d,a,b,c,x[7],S42,0x432aff97);
		c=stepI(c,d,a,b,x[14],S43,0xab9423a7);
		b=stepI(b,c,d,a,x[5],S44,0xfc93a039);
		a=stepI(a,b,c,d,x[12],S41,0x655b59c3);
		d=stepI(d,a,b,c,x[3],S42,0x8f0ccc92);
		c=stepI(c,d,a,b,x[10],S43,0xffeff47d);
		b=stepI(b,c,d,a,x[1],S44,0x85845dd1);
		a=stepI(a,b,c,d,x[8],S41,0x6fa87e4f);
		d=stepI(d,a,b,c,x[15],S42,0xfe2ce6e0);
		c=stepI(c,d,a,b,x[6],S43,0xa3014314);
		b=stepI(b,c,d,a,x[13],S44,0x4e0811a1);
		a=stepI(a,b,c,d,x[4],S41,0xf7537e82);
		d=stepI(d,a,b,c,x[11],S42,0xbd3af235);
		c=stepI(c,d,a,b,x[2],S43,0x2ad7d2bb);
		b=stepI(b,c,d,a,x[9],S44,0xeb86d391);
		state[0]+=a;
		state[1]+=b;
		state[2]+=c;
		state[3]+=d;
	}

	void reset(){
		byteCount=0;
		state[0]=0x67452301;
		state[1]=0xefcdab89;
		state[2]=0x98badcfe;
		state[3]=0x10325476;
		finished=false;
		for (int i=0;i<digest.length;i++){
			digest[i]=0;
		}
	}

	public synchronized void update(byte b){
		// The byte's position in the block is the byte count mod 64, taken before the increment.
		// After 63 earlier bytes byteCount is 504, index is 63, and the full block is transformed.
		int index= (int) ((byteCount>>>3) & 63);
		byteCount+= (long) 8;
		buffer[index]=b;
		if (index>=63){
			transform(buffer,0);
		}
	}

	public void finish(){
		byte []bits=new byte[8];
		int i;
		for (i=0;i<8;i++){
			// Records the bit length little-endian before padding, since padding also advances
			// byteCount.
			bits[i]= (byte) (( (int) (byteCount>>> (i*8))) & 0xff);
		}
		// Pads so the data plus 8 length bytes fills whole blocks. With 3 bytes buffered, 53
		// padding bytes reach 56, then the length reaches 64; at index 60, 60 padding bytes reach
		// 120, then 128.
		int index= (int) (byteCount>>3)&0x3f;
		byte [] padding=new byte[ (index<56) ? 56-index:120-index];
		padding[0]= (byte) 0x80;
		update(padding);
		update(bits);
		// Writes each state word low byte first.
		for (i=0;i<4;i++){
			for (int j=0;j<4;j++){
				digest[ (i*4)+j]=(byte) ((state[i] >>> (8*j)) & 0xff);
			}
		}
		finished=true;
	}

	/**
	 * Returns null until finish has run.
	 */
	public byte[] getDigest() {
		if (!finished){
			return null;
		} else {
			return digest;
		}
	}

	/**
	 * Feeds each char as two bytes, high first, so "A" adds 0x00 then 0x41; updateLatin1 keeps
	 * only the low byte.
	 */
	public void update(String s) {
		int size=s.length();
		for (int i=0;i<size;i++){
			update((short) s.charAt(i));
		}
	}

	void updateLatin1(String s){
		int size=s.length();
		for (int i=0;i<size;i++){
			update((byte) (s.charAt(i) &0xff));
		}
	}

	public synchronized void update(short s){
		byte b1 = (byte) ((s >>> 8) & 0xff);
		byte b2 = (byte) (s & 0xff);
		update(b1);
		update(b2);
	}

	public synchronized void update(byte[] b) {
		for (int i = 0;i < b.length;i++) {
			update(b[i]);
		}
	}

	void computeDigest(byte[] bytes){
		reset();
		update(bytes);
		finish();
	}

	/**
	 * Both arrays must be non-null; arrays of different lengths are unequal.
	 */
	static boolean isEqual (byte[] left,byte [] right){
		if (left.length!=right.length){
			return false;
		}
		for (int i=0;i<left.length;i++){
			if (left[i]!=right[i]){
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares the digest array as it stands, without checking finished.
	 */
	boolean matches(byte [] other){
		return isEqual(digest,other);
	}
}
