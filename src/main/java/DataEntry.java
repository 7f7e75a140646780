//标签与文本条目
public class DataEntry {
	// 标签
	String label; 
	//文本
	String text;     
	//宽度
	short width; 
	//高度
	short height;
}
