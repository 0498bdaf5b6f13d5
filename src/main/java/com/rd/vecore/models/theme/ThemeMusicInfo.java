/*
 * Describes one theme music track (file path, timeline start, and length) and converts it into an
 * audio object for the editor. The file is probed for its length first, and the track is placed on
 * the timeline from beginTime.
 */
package com.rd.vecore.models.theme;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MediaObject2;
import com.rd.xpk.editor.modal.VideoConfiguration;

/**
 * 主题音乐
 */
public class ThemeMusicInfo  {
	/**
	 * 主题音乐路径
	 */
	public String path;

	public int beginTime;
	public int duration;

	public void setPath(String path) {
		this.path=path;
	}

	public void setBeginTime(int beginTime) {
		this.beginTime=beginTime;
	}

	public void setDuration(int duration) {
		this.duration=duration;
	}

	@Override
	public String toString() {
		return "ThemeMusicInfo [path=" + path + ", begintime=" + beginTime + ", duration=" + duration + "]";
	}

	public MediaObject2 toMediaObject(ThemeInfo themeInfo) {
		final VideoConfiguration mi=new VideoConfiguration();
		// The probe returns the file's length in milliseconds. Anything not positive makes the
		// method return null instead of an object.
		final int durMs= EnhanceVideoEditor.getMediaInfo(path, mi, null);
		if (durMs>0){
			final  AudioObject obj=new AudioObject(path,durMs);
			//设置含裁剪范围
			obj.setTimeRange(0, durMs);
			//设置时间线
			if(duration==-1){
				obj.setTimelineRange(beginTime,beginTime+ durMs);
			}else{
				// A positive duration ends the track at beginTime + duration. Zero or any other
				// negative value passes 0 as the end.
				obj.setTimelineRange(beginTime, duration>0?beginTime+ duration:0);
			}
			obj.setMixFactor(50);
			return  obj;
		}
		return  null;
	}


}
