package ac.json;

// 注册响应数据, 不含字段
public class RegisterResponseData {
}
