/*
 * Runnable that syncs SDK resources of one type: it asks the remote service for the resource list
 * and adds each name-to-local-path pair to the application's shared resource map. It then
 * downloads each resource whose server version is newer than the copy recorded in the local
 * database, or that has no local record or no local version. A resource is written to the database
 * only after its download succeeds, and file names containing "channel" are never downloaded.
 */
package cn.calbefen.common.thread;

import android.content.Context;

import cn.calbefen.common.app.CalbefenApplication;
import cn.calbefen.common.db.dao.ResourceDAO;
import cn.calbefen.common.model.ResourceTO;
import cn.calbefen.common.service.OpenApiService;
import cn.calbefen.common.util.CommonUtil;
import cn.calbefen.common.util.Logger;

import java.io.IOException;
import java.util.List;

/**
 * 获取sdk的相关资源
 *
 */
public class CheckUpdateThread implements Runnable{

	private Context ctx;
	private int type;
	private ResourceDAO resDao;
	public CheckUpdateThread(Context _ctx, int _type){
		ctx = _ctx;
		type = _type;
		resDao = new ResourceDAO(_ctx);
	}
	
	@Override
	public void run() {
		String packagePath = ctx.getApplicationContext().getFilesDir().getAbsolutePath();	
		// 查询服务器上的版本信息 
		List<ResourceTO> resList = OpenApiService.getInstance(ctx).getSDKResources(type);
		if(resList != null && !resList.isEmpty()){
			for (ResourceTO ver : resList) {
				//Application中内存中保存资源名和文件存放路径的容器
				if(!CalbefenApplication.getResourceMap().containsKey(ver.getName())){
					// The path is registered before the version check, so a resource that is
					// skipped or fails to download still gets a path entry, and an existing name
					// is never overwritten.
					CalbefenApplication.getResourceMap().put(ver.getName(), packagePath + "/" + CommonUtil.getFilename(ver.getFilePath()));
				}
				// 版本号比对，本地版本不低于服务器版本则不处理
				try {
					ResourceTO local = resDao.get(ver.getId());
					if(local != null && local.getVersion()!=null ){
						// A local version equal to or greater than the server's skips the
						// download.
						if(local.getVersion().compareTo(ver.getVersion()) >=0){
							continue;
						}
					}
					// This is the text after the last slash; with no slash, lastIndexOf gives -1
					// and the whole path is used.
					String filename = ver.getFilePath().substring(ver.getFilePath().lastIndexOf("/")+1);
            		if(!filename.contains("channel")){
            		  boolean isdown=CommonUtil.downloadApktoappDir(ctx,ver.getFilePath(),filename);
            		  if(isdown){
            			  Logger.d(ver.getName()+" is download over");
                     		// Because the record is saved only on success, a failed download is
                     		// tried again on the next run.
                     		resDao.insertOrUpdate(ver);
            		  }
            		}else{
            			continue;
            		}
				
				} catch (IOException e) {
					// An IOException is logged and the loop moves on to the next resource.
					Logger.e(e);
				}

			}		
		}
	}
}
