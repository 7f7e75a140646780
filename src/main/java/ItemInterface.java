//游戏中物品
public class ItemInterface {
	String name;//物品名字
	String dis;//物品描述
	short price;//物品售价
	short itemicon;//物品icon
}
