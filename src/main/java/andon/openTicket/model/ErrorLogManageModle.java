/*
 * Prepares client log files for upload to the camera cloud and sends them. dirCopy and fileCopy
 * gather log files into one directory, getBase64TikcetLogFileInfo reads a given file whole and
 * Base64-encodes it, and upLoadLog posts that string with the client details through HttpModel.
 * The upload outcome reaches the caller only later, as a Message with what set to UPLOAD_LOG sent
 * to the supplied Handler. The class keeps no state between calls.
 */
package andon.openTicket.model;

import andon.common.C;
import andon.common.Log;
import andon.http.HttpModel;
import andon.http.HttpModelCallBack;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import iBV.common.model.IbabyCommonModel;
import iBV.protocol.clould.CameraCloudProtocol;
import iBV.protocol.clould.CameraCloudProtocolMsgReturn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.zip.ZipException;

public class ErrorLogManageModle
{
	/**
	 * Callers' handlers match on this what value to recognise the upload result.
	 */
	public static final int UPLOAD_LOG =60009;
	private final String TAG="ErrorLogManageModle  ";
	
	public ErrorLogManageModle()
	{
	}

	/**
	 * 对log进行上传
	 * @param context 上下文
	 * @param uuid 和网关绑定账号的id
	 * @param ClientType 客户端类型
	 * @param ClientHardwareModels 客户端硬件型号
	 * @param ClientVersionNumber 客户端软件型号
	 * @param ClientSystemVersionNumber 客户端系统版本
	 * @param FileInfo 进行Base64的上传文件
	 */
	
	public boolean upLoadLog(final Context context,final Handler handler,final String uuid,final String ClientType,final String  ClientHardwareModels,final String ClientVersionNumber
			,final String ClientSystemVersionNumber,final String FileInfo)
	{
		boolean flag=false;

		// If any of the six strings fails C.isStrNotNull, no request is made and the handler never
		// gets a message.
		if(C.isStrNotNull(uuid)&&C.isStrNotNull(ClientType)&&C.isStrNotNull(FileInfo)&&C.isStrNotNull(ClientSystemVersionNumber)&&C.isStrNotNull(ClientHardwareModels)
				&&C.isStrNotNull(ClientVersionNumber))
		{
			Log.d(TAG+"upLoadLog", "uuid==>>"+uuid);
			Log.d(TAG+"upLoadLog", "clientType==>>"+ClientType);
			Log.d(TAG+"upLoadLog", "ClientSystemVersionNumber==>>"+ClientSystemVersionNumber);
			Log.d(TAG+"upLoadLog", "ClientHardwareModels==>>"+ClientHardwareModels);
			Log.d(TAG+"upLoadLog", "ClientVersionNumber==>>"+ClientVersionNumber);
			// Created up front and captured by the callback, which fills arg1, arg2 and obj when
			// the reply arrives.
			final Message uploadLogMessage=new Message();
			uploadLogMessage.what=UPLOAD_LOG;
			HttpModelCallBack httpModelCallBack =new HttpModelCallBack()
			{
				
				@Override
				public void returnMsg(Message msg)
				{
					Log.d(TAG, msg.toString());
					// On 101, msg.obj is the reply body, which uploadLog turns into a float code
					// and C.getErrorStyle into a style. Only style 1 stores cpmr.ts_return in obj;
					// otherwise obj stays null.
					if(msg.what==101)
					{
						Log.d(TAG+"upLoadLog msg.obj", (String)msg.obj);
						CameraCloudProtocolMsgReturn cpmr=new CameraCloudProtocolMsgReturn();
						float returnedNum=cpmr.uploadLog((String)msg.obj);
						int errorStyle=C.getErrorStyle(returnedNum);
						uploadLogMessage.arg1=errorStyle;
						// The cast truncates toward zero, so a code of 3.7 is sent as 3.
						uploadLogMessage.arg2=(int)returnedNum;
						if(errorStyle==1)
						{
							uploadLogMessage.obj=cpmr.ts_return;
							Log.d(TAG+"upLoadLog", "log上传完成的时间戳为:===>>"+ cpmr.ts_return);
						}else {
							IbabyCommonModel.ErrorMessageByStyle(context, returnedNum, errorStyle,IbabyCommonModel.HTTPPROTOCOLCODE);
						}
						handler.sendMessage(uploadLogMessage);
					}else {
						// On 102, arg2 carries the reply's arg1 and obj the text from
						// ErrorMessageByStyle. Any other what value sends nothing to the handler.
						if(msg.what==102)
						{
							uploadLogMessage.arg1=102;
							uploadLogMessage.arg2=msg.arg1;
							uploadLogMessage.obj=IbabyCommonModel.ErrorMessageByStyle(context, msg.arg1, 102,IbabyCommonModel.HTTPPROTOCOLCODE);
							handler.sendMessage(uploadLogMessage);
						}
					}
				}
			};
			int IndenIndex=42;
			String url=iBV.protocol.clould.CameraCloudProtocolUrl.uploadLog;
			CameraCloudProtocol cameraCloudProtocol=new CameraCloudProtocol(context,C.currentUserName);
			// The parameters are built for the user held in C.currentUserName.
			Map<String, String> param=cameraCloudProtocol.uploaLogInfo(uuid, ClientType, ClientHardwareModels, ClientVersionNumber, ClientSystemVersionNumber, FileInfo);
			 HttpModel.getHttpModelInstance().httpPostRequest(IndenIndex, url, param, httpModelCallBack);
			// True only means the request was handed to HttpModel, not that the upload succeeded.
			flag=true;
		}else {
			Log.d(TAG+"upLoadLog", "参数含有空值");
			flag=false;
		}
		return flag;
	}
	
	/**
	 * 得到上传文件Base64,编码之后的字符串
	 * @return Base64的字符串
	 */
	public String getBase64TikcetLogFileInfo(String zipFilePath)
	{
		// Stays empty when the path is blank or the file does not exist.
		String stringBase64="";
		if (C.isStrNotNull(zipFilePath)) 
		{
			File zipFile=new File(zipFilePath);
			if (zipFile.exists()) 
			{
				byte[] fileSreamByte=getZipFileByte(zipFile);
				// Flag 0 is Base64.DEFAULT, which breaks the output into lines.
				stringBase64=Base64.encodeToString(fileSreamByte, 0);
			}
		}
		return stringBase64;
	}
	
	/**
	 * 把log日志复制到同一目录用于压缩文件
	 * @namging sourcePath 为原log的可用路径 targetPath为要把log复制到的目标路径
	 */
	public boolean dirCopy(String sourcePath,String targetPath)
	{
		
		// Copies only the regular files directly inside sourcePath into targetPath, creating
		// targetPath if needed; subdirectories are skipped. The result is false for blank paths or
		// a missing source, and false if any single copy fails.
		Log.d(TAG+"dirCopy", "============begin=============");
		
		boolean result = false;
		File dirTest;
		if(C.isStrNotNull(targetPath)&&C.isStrNotNull(sourcePath))
		{
			File file = new File(sourcePath);
			if(file.exists()) 
			{
				dirTest = new File(targetPath);
				if(!dirTest.exists())dirTest.mkdirs();
				result = true;
				String[] files = file.list();
				for(int i = 0;i < files.length;i++)
				{
					String temp = null;
					// The separator is added only when missing, so "/logs" and "/logs/" both give
					// "/logs/a.txt" for file "a.txt".
					if(sourcePath.endsWith(File.separator)){temp = sourcePath+files[i];}
					else {temp = sourcePath+File.separator+files[i];}
					String targ = null;
					if(targetPath.endsWith(File.separator)){targ = targetPath+files[i];}
					else {targ = targetPath+File.separator+files[i];}
					if(new File(temp).isFile())
					{
						// A failed copy clears the result but the loop carries on with the
						// remaining files.
						if(!fileCopy(temp,targ))result = false;
					}
				}
			}
			else {
				
				Log.d(TAG+"dirCopy", "源文件夹不存在");
			}
		}
		else {
			
			Log.d(TAG+"dirCopy", "源路径或者目标路径为空");
		}
		Log.d(TAG+"dirCopy", "============end============="+result);
		return result;
	}
	
	/**
	 * 文件复制到指定路径代码实现
	 * @namging sourcePath 为原log的可用路径 targetPath为要把log复制到的目标路径
	 * @return 是否复制成功
	 */
	public boolean fileCopy(String sourcePath,String targePath)
	{
		// True only when both paths are non-blank, the source is an existing regular file and the
		// transfer throws no IOException.
		boolean result=false;
		
		if (C.isStrNotNull(sourcePath)&&C.isStrNotNull(targePath)) 
		{
			File sourceFile=new File(sourcePath);
			if (sourceFile.exists()&&sourceFile.isFile()) 
			{
				File targetFile=new File(targePath);
				FileInputStream inStream=null;
				FileOutputStream outSteam=null;
				FileChannel inChannel=null;
				FileChannel outChannel=null;
				try {
					inStream=new FileInputStream(sourceFile);
					outSteam=new FileOutputStream(targetFile);
					
					inChannel=inStream.getChannel();
					outChannel=outSteam.getChannel();
					
					// Copies the whole source from position 0 in one call. FileOutputStream has
					// already truncated or created the target, so an existing file is overwritten.
					inChannel.transferTo(0, inChannel.size(), outChannel);
					result=true;
				} catch (IOException e) {
					e.printStackTrace();
				}finally
				{
					try {
						if (inStream!=null) inStream.close();
						if (inChannel!=null) inChannel.close();
						if (outSteam!=null) outSteam.close();
						if (outChannel!=null) outChannel.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else {
				Log.d(TAG+"fileCopy", "源文件不存在或者不是一个文件");
			}
		}else {
			
			Log.d(TAG+"fileCopy", "源路径或者目标路径为空");
		}
		
		return result;
	}
	
	/**
	 * 获取压缩文件后的流文件
	 * @param zipFile 压缩文件
	 * @return 将压缩文件进行流编码返回
	 */
	private byte[] getZipFileByte(File zipFile)
	{
		// Stays null if opening or reading the file fails, and that null is what the method
		// returns.
		byte[] bytes=null;
		InputStream in=null;
		Log.d(TAG+":getZipFile()", "获取压缩后的文件");
		int BUFF_SIZE=1024;
		Log.e(TAG+":getZipFile()", zipFile.getPath());
		try {
			int realLength=0;
			in=new FileInputStream(zipFile);
			byte[] buffer=new byte[BUFF_SIZE];
			ByteArrayOutputStream swapStream=new ByteArrayOutputStream();
			// Reads in 1024-byte chunks until read returns -1, appending each chunk to the
			// in-memory stream.
			while((realLength=in.read(buffer))>0)
			{
				swapStream.write(buffer, 0, realLength);
			}
			bytes=swapStream.toByteArray();
			swapStream.close();
			Log.d(TAG+"getZipFile()","读取的文件大小 == "+ bytes.length);
		} catch (ZipException e) {
			Log.e(TAG+":getZipFile", "ZipException===" + e.getMessage());
			e.printStackTrace();
		}catch (IOException e) {
			Log.e(TAG+":getZipFile", "IOException===" + e.getMessage());
			e.printStackTrace();
		}finally {
			try {
				if (in!=null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bytes;
	}
}
