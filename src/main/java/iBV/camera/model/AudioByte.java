/*
 * Holds one fixed-size byte buffer that pushbuf fills from the front. It returns true while room
 * is left, and false with isActivef set once the buffer is full.
 */
package iBV.camera.model;

//自动义数组，听从组入，容量有限，超出顶部的会被后来的内容替换
public class AudioByte {
	
	int Audiolen=0;
	boolean isActivef = false;
	byte[] self;
	public int size = 0; 
	
	public AudioByte(int size) {
		isActivef = false;
		self = new byte[size];
		this.size = size;
	}
	
	//返回是否未填满
	public boolean pushbuf(byte[] abc, int head, int length){
		boolean re = true;
		if (Audiolen + length <= self.length) { //如果填入数据后缓冲区，没有填满
			System.arraycopy(abc, head, self, Audiolen, length);
			Audiolen+=length;
			if(Audiolen < self.length){
				isActivef = false;
				re = true;
			}
			else {
				isActivef = true;
				re = false;
				Audiolen = 0;
			}

		} else { //如果填入数据后缓冲区，已经填满
			// Only the bytes that fit are copied and the rest of the input is dropped; e.g. with
			// 600 of 640 taken, 40 of 80 pushed bytes are kept.
			int shengyu = self.length - Audiolen;
			System.arraycopy(abc, head, self, Audiolen, shengyu);
			re = false;
			Audiolen = shengyu;
			isActivef = true;
		}
		return re;
	}
}
