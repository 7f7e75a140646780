public class skill {
	// ////////////////////////////////技能的固有属性/////////////////////////////////////////////////////////////

	// 名称：9B
	String name;

	// 描述
	String dis;

	// 适用范围：1B
	short area;

	// 适用限制：1B
	short limit;

	// 攻击方式：1B
	short attMode;

	// 攻击效果：4B
	short srcEff;// 攻击动画
	
	short objEff;// 命中动画

	short srcEff2;

	short objEff2;

	// 攻击效果：4B
	short srcEffLength1;

	short srcEffLength2;

	byte[] objEffHit1;

	byte[] objEffHit2;
	
	byte hitnum1;//第一段命中次数
	
	byte hitnum2;//第二段命中次数

	//消耗：2B
	short useHP;
	
	short useMP;

	// 攻击公式：1B
	short hitFormula;

	// 直接对攻血的攻击参数：2B
	short atkRate;

	// 对灵的攻击参数：2B
	short atkAdd;

	// 增加对方属性：1B
	short addAtt;

	short addDef;

	short addSpeed;

	short addMiss;

	short round;

	// 清除异常状态：1B
	short removeState;

	short addState;

	// 必杀率：1B
	short hit;

	// 反弹几率：1B
	short flash;

	// 可命中次数：1B
	short hitnum;
}
