/*
 * Encodes 16-bit little-endian PCM into 4-bit codes packed two per byte and decodes them back,
 * adapting a quantizer step taken from step_table. pre_sample and index carry over between calls
 * and are shared by both directions on the same instance, so init resets them for a new stream.
 * Each code holds a sign bit (8) and a magnitude from 0 to 7.
 */
package iBV.camera.model;

import andon.common.C;

public class AdpcmNum {
	public long tim;
	public int pre_sample = 0;
	public int index = 0;
	static int[] index_adjust = { -1, -1, -1, -1, 2, 4, 6,
			8 };
	static int step_table[] = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55,
			60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449,
			494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749,
			3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
			15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };
	public AdpcmNum() {
		init();
	}
	
	public void init() {
		pre_sample = 0; 
		index = 0;
	}
	  private short ByteArrayToshort(byte b1, byte b2) {
	  return (short)((b1 & 0xFF) | ((b2 & 0xFF) << 8));
	  } 
	  
	  /**
	   * One static buffer is returned on every call and shared by all instances; adpcm_decode
	   * copies it out right away.
	   */
	  private static byte[] shortBufB = new byte[2];
	  private static byte[] shortToByteArray(short i) {
		  
		    shortBufB[0] = (byte)(i & 0xff);
		    shortBufB[1] = (byte)((i >>> 8) & 0xff);
		    

		    return shortBufB;
		}

	/**
	 * Reads len bytes as len/2 samples and writes len/4 bytes. Example from a fresh state: sample
	 * 20 gives delta 20 and code 80/7 = 11, clamped to 7. The reconstructed delta is 7*7/4 + 7/8 =
	 * 12, so pre_sample becomes 12 and index rises by 8.
	 */
	public void adpcm_encode(byte[] raw, int len, byte[] encoded)
	{

		int cur_sample;
		int delta;
		int sb;
		int step;
		int code;

		int k = 0;

		for (int n = 0; n < (len >> 1); n++) {

			cur_sample = ByteArrayToshort(raw[k++], raw[k++]);

			delta = cur_sample - pre_sample;
			if (delta < 0) // 判断是否小于0，正为0
			{
				delta = -delta;
				sb = 8;// 1000
			} else
				sb = 0;  //0000

			step = step_table[index];

			// Compute difference and setup bitmask
			code = (4 * delta) / step;
			if (code > 7)
				code = 7;
			delta = (code * step) / 4 + step / 8;
			if (sb != 0)
				delta = -delta;

			/* Predict next sample */
			pre_sample = pre_sample + delta;  //线性预测值就是上一个预测值加上差分

			if (pre_sample > 32767) {
				pre_sample = 32767;
			} else if (pre_sample < -32768) {
				pre_sample = -32768;  //防止超出最大范围
			}
			// Step to next quantizer  
			index = index + index_adjust[code];
			if (index < 0) {
				index = 0;
			} else if (index > 88) {
				index = 88;   // indx 0 to 88
			}

			// Even samples overwrite the byte with their code in the high nibble, and the next odd
			// sample ORs into the low nibble, so stale output bytes never leak in.
			if ((n % 2) == 1) {
				encoded[n >> 1] |= (byte) (code | sb);
			} else {
				encoded[n >> 1] = (byte) ((code | sb) << 4); 
			}
			C.speakLevel=index;
		}
		

	}


	
	/**
	 * Reads len bytes as 2*len codes and writes 4*len bytes, so a 160-byte packet yields 640 bytes
	 * of PCM. The delta is rebuilt exactly as the encoder rebuilds it, so both sides track the
	 * same pre_sample and index.
	 */
	public void adpcm_decode(byte[] raw, int len, byte[] decoded)
	{
		int delta;
		
		int step;
		int sb;
		int code;

		int k = 0;

		for (int n = 0; n < (len << 1); n++) {

			byte tempcode;
			if ((n % 2) == 1) 
				tempcode = (byte) (raw[n >> 1] & 0x0f);
			else 
				tempcode = (byte) ((raw[n >> 1]) >> 4);
			
			// The byte shift keeps the sign, so masking with 0xf leaves only the high nibble.
			code = tempcode & 0xf;
			if ((code & 8) != 0)//  &表示二进制相与
				sb = 1; 
			else
				sb = 0;
		

			code = code & 7;  //保留后三位

			step = step_table[index];


			delta = (code * step) / 4 + step / 8;

			if (sb != 0)
				delta = -delta;

			/* Predict next sample */
			pre_sample = pre_sample + delta;

			if (pre_sample > 32767) {
				pre_sample = 32767;
			} else if (pre_sample < -32768) {
				pre_sample = -32768;  //越界保护
			}

			short shortBuf = (short) pre_sample;

			System.arraycopy(shortToByteArray(shortBuf), 0, decoded, k,
					2); 
			
			k = k + 2;

			index = index + index_adjust[code];
			if (index < 0)
				index = 0;
			
				if (index > 88)
					index = 88;
			
		}
		

		
	}
	
}
