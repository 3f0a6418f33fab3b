/*
 * Ring buffer of fixed-size audio slots that turns a stream of recorded bytes into whole frames
 * for a consumer thread. push fills slots at rear and marks each full one active, and dequeue
 * hands out the active slot at complete.
 */
package iBV.camera.model;

public class SpeakDataArray {
	int sizes;
	AudioByte audioByte[];
	volatile int complete;
	volatile int rear;
	int nowlen;
	public SpeakDataArray(int size, int SizeOne){
		sizes = SizeOne;
		audioByte = new AudioByte[size];
		while(size>0){
			audioByte[size-1] = new AudioByte(SizeOne);
			size --;
		}
		complete = 0;
		rear = 0;
		nowlen = 0;
	}
	
	public int getNumlist(){
		// Counts the slots between complete and rear; with 50 slots, rear 3 and complete 48 it
		// gives (3 - 48 + 50) % 50 = 5.
		int len = (rear - complete + audioByte.length) % audioByte.length;
		
		return len;
	}
	
	public int getNum(){
		return rear;
	}
	
	public void push(byte[] data, int length){  
		int l = length;
		// With 640-byte slots, nowlen 600 and length 1000, 40 bytes finish the current slot and
		// one full 640-byte slot follows. The last 320 bytes start a new slot, leaving nowlen at
		// 320.
		if(l>(sizes - nowlen)){
			System.arraycopy(data, 0, audioByte[rear].self, nowlen, sizes - nowlen);
			audioByte[rear].isActivef = true;
			rear = (rear+1)%audioByte.length;
			l = l - sizes +nowlen;
			int ls = sizes - nowlen;
			nowlen = 0;
			
			int cnt = l/sizes;
			
			for(int i=0;i<cnt;i++){
				System.arraycopy(data, ls, audioByte[rear].self, 0, sizes);
				audioByte[rear].isActivef = true;
				ls += sizes;
				l -= sizes;
				rear = (rear+1)%audioByte.length;
			}

			System.arraycopy(data, ls, audioByte[rear].self, 0, l);
			nowlen = l;
		}else{
			System.arraycopy(data, 0, audioByte[rear].self, nowlen, l);
			nowlen+=l;
		}
		
		if(nowlen==sizes){
			audioByte[rear].isActivef = true;
			rear = (rear+1)%audioByte.length;
			nowlen = 0;
		}
	}
	
	public boolean enqueue(){ 
		if((rear + 1)%audioByte.length == complete){
			return false;
		}

		rear = (rear+1)%audioByte.length;
		return true;
	}
	
	public AudioByte dequeue(){  
		AudioByte ab = null;
	 	if(rear == complete){
	 		return null;
	 	}
		if(!audioByte[complete].isActivef){
			return null;
		}
		ab = audioByte[complete];
		audioByte[complete].isActivef = false;
		audioByte[complete].Audiolen = 0;
		complete = (complete+1)%audioByte.length;
		return ab;  
	} 	
}
