//标签与文本条目
public class DataEntry {
	// 标签
	String label; 
	//文本
	String text;     
	//售价
	short price; 
	//图标
	short icon;
}
