//游戏场景方法接口
public abstract class GameInterface {
	public abstract void paintPlay();//绘图
	public abstract void movePlay();//计算

}
