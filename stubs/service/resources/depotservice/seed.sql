-- The depot service stand-in's starting data. {host} is this service's own address.
-- Passwords are kept as MD5: admin, clerk and vip sign in with 123456.
INSERT INTO Member (MemberID, MemberName, Host) VALUES
    (100100, '示例商贸', '{host}'),
    (100191, '示例工厂', '{host}');

INSERT INTO SysUser (UserID, MemberID, LoginName, UserName, PassWord) VALUES
    (1, 100100, 'admin', '管理员', 'e10adc3949ba59abbe56e057f20f883e'),
    (2, 100100, 'clerk', '库管员', 'e10adc3949ba59abbe56e057f20f883e'),
    (3, 100191, 'vip', '厂长', 'e10adc3949ba59abbe56e057f20f883e');
ALTER TABLE SysUser ALTER COLUMN UserID RESTART WITH 100;

INSERT INTO SysRight (RightID, RightName) VALUES
    (2015, '入库登记'), (4030, '出库登记'), (2090, '入库查询'), (4093, '出库查询'),
    (6040, '库存调拨'), (6070, '库存盘点'), (6060, '调拨查询'), (6090, '盘点查询'),
    (9070, '商品查询'), (9015, '供应商查询'), (9020, '客户查询'), (9030, '库房查询');

INSERT INTO SysUserRight (UserID, RightID) SELECT 1, RightID FROM SysRight;
INSERT INTO SysUserRight (UserID, RightID) SELECT 3, RightID FROM SysRight;
INSERT INTO SysUserRight (UserID, RightID) VALUES (2, 2015), (2, 4030), (2, 9070);

INSERT INTO SysParam (ParamID, ParamName, ParamValue) VALUES
    (1, 'AppName', '云仓库管理软件'),
    (2, 'QuantityDigits', '2'),
    (3, 'PriceDigits', '2'),
    (4, 'AmountDigits', '2'),
    (5, 'AppShowHelp', '1');

INSERT INTO Storage (StorageID, StorageCode, StorageName, Remark) VALUES
    (1, 'ZC', '总仓', '主仓库'),
    (2, 'MD', '门店仓', ''),
    (3, 'KC', '备用仓', '暂无库存');
ALTER TABLE Storage ALTER COLUMN StorageID RESTART WITH 100;

INSERT INTO ProductSort (SortID, SortName) VALUES (1, '饮料'), (2, '食品'), (3, '日用品');
ALTER TABLE ProductSort ALTER COLUMN SortID RESTART WITH 100;
INSERT INTO GoodsUnit (GoodsUnitID, GoodsUnitName) VALUES (1, '瓶'), (2, '箱'), (3, '袋'), (4, '个');
ALTER TABLE GoodsUnit ALTER COLUMN GoodsUnitID RESTART WITH 100;

INSERT INTO Product (ProductID, ProductCode, ProductName, ProductSpec, ProductModal, StockPrice, SalePrice, BarCode, Color, Remark, SortID, GoodsUnitID, StorageID) VALUES
    (1, 'P001', '矿泉水', '550ml', 'KS-550', 1.20, 2.00, '6901000000011', '', '', 1, 1, 1),
    (2, 'P002', '纯净水', '1.5L', 'CJ-15', 2.10, 3.50, '6901000000028', '', '', 1, 1, 1),
    (3, 'P003', '橙汁', '1L', 'CZ-1', 5.50, 8.00, '6901000000035', '橙色', '', 1, 1, 1),
    (4, 'P004', '绿茶', '500ml', 'LC-500', 2.30, 3.50, '6901000000042', '绿色', '', 1, 1, 1),
    (5, 'P005', '可乐', '330ml', 'KL-330', 1.80, 3.00, '6901000000059', '红色', '', 1, 1, 1),
    (6, 'P006', '苏打饼干', '400g', 'BG-400', 6.00, 9.90, '6901000000066', '', '', 2, 3, 1),
    (7, 'P007', '方便面', '五连包', 'FBM-5', 9.00, 13.50, '6901000000073', '', '', 2, 3, 1),
    (8, 'P008', '大米', '5kg', 'DM-5', 28.00, 39.00, '6901000000080', '', '', 2, 3, 1),
    (9, 'P009', '食用油', '5L', 'SYY-5', 55.00, 69.00, '6901000000097', '', '', 2, 1, 1),
    (10, 'P010', '酱油', '500ml', 'JY-500', 7.50, 10.50, '6901000000103', '', '', 2, 1, 1),
    (11, 'P011', '牙膏', '120g', 'YG-120', 8.00, 12.80, '6901000000110', '白色', '', 3, 4, 1),
    (12, 'P012', '牙刷', '软毛', 'YS-R', 3.50, 6.00, '6901000000127', '蓝色', '', 3, 4, 1),
    (13, 'P013', '洗衣粉', '1kg', 'XYF-1', 10.00, 15.00, '6901000000134', '', '', 3, 3, 1),
    (14, 'P014', '洗洁精', '1.5kg', 'XJJ-15', 9.50, 13.90, '6901000000141', '', '', 3, 1, 1),
    (15, 'P015', '纸巾', '十包', 'ZJ-10', 12.00, 18.00, '6901000000158', '白色', '', 3, 2, 1),
    (16, 'P016', '毛巾', '70x35cm', 'MJ-70', 9.00, 15.00, '6901000000165', '灰色', '', 3, 4, 1),
    (17, 'P017', '香皂', '125g', 'XZ-125', 3.80, 5.50, '6901000000172', '', '', 3, 4, 1),
    (18, 'P018', '洗发水', '750ml', 'XFS-750', 25.00, 36.00, '6901000000189', '', '', 3, 1, 1),
    (19, 'P019', '垃圾袋', '中号', 'LJD-M', 4.00, 6.50, '6901000000196', '黑色', '', 3, 3, 1),
    (20, 'P020', '电池', '5号四节', 'DC-5', 8.50, 12.00, '6901000000202', '', '', 3, 4, 1),
    (21, 'P021', '雨伞', '折叠', 'YS-ZD', 20.00, 35.00, '6901000000219', '黑色', '尚无库存', 3, 4, 1);
ALTER TABLE Product ALTER COLUMN ProductID RESTART WITH 100;

-- every product but the last in the main warehouse, the first five in the shop too
INSERT INTO Onhand (StorageID, ProductID, Quantity, AvePrice)
    SELECT 1, ProductID, 100 + ProductID, StockPrice FROM Product WHERE ProductID <= 20 ORDER BY ProductID;
INSERT INTO Onhand (StorageID, ProductID, Quantity, AvePrice)
    SELECT 2, ProductID, 10, StockPrice FROM Product WHERE ProductID <= 5 ORDER BY ProductID;

INSERT INTO SysDept (DeptID, DeptName) VALUES (1, '生产部'), (2, '行政部');
INSERT INTO Dealer (DealerID, DealerName) VALUES (1, '华东经销商'), (2, '华南经销商');

INSERT INTO Vendor (VendorID, VendorCode, VendorName, ContactMan, ContactTitle, ContactPhone, MobilePhone, Address, Email, AccountBank, AccountNo, Remark) VALUES
    (1, 'V001', '清泉饮品有限公司', '王强', '销售经理', '021-55550001', '13800000001', '上海市浦东新区清泉路1号', 'wq@qingquan.example', '工商银行浦东支行', '6222000000000001', ''),
    (2, 'V002', '丰收粮油公司', '李明', '业务员', '0571-55550002', '13800000002', '杭州市西湖区丰收路2号', 'lm@fengshou.example', '建设银行西湖支行', '6227000000000002', ''),
    (3, 'V003', '洁家日化厂', '赵敏', '厂长', '020-55550003', '13800000003', '广州市白云区洁家路3号', 'zm@jiejia.example', '', '', '暂无采购订单');
ALTER TABLE Vendor ALTER COLUMN VendorID RESTART WITH 100;

INSERT INTO Customer (CustomerID, CustomerCode, CustomerName, CustomerShortName, ContactMan, ContactPhone, MobilePhone, Address, Email, Remark)
    SELECT X, 'C' || LPAD(X, 3, '0'), '客户' || X || '商行', '客户' || X, '联系人' || X, '010-6666' || LPAD(X, 4, '0'),
        '139' || LPAD(X, 8, '0'), '北京市朝阳区' || X || '号', 'c' || X || '@customer.example', ''
    FROM SYSTEM_RANGE(1, 18);
ALTER TABLE Customer ALTER COLUMN CustomerID RESTART WITH 100;

INSERT INTO PoHeader (PO_HEADER_ID, PoSN, VendorID) VALUES (1, 'PO0001', 1), (2, 'PO0002', 2);
INSERT INTO PoLine (PO_HEADER_ID, ProductID, UnitPrice, Quantity, ReceivedQuantity, Remark) VALUES
    (1, 1, 1.20, 100, 0, ''),
    (1, 3, 5.50, 50, 20, '部分到货'),
    (2, 8, 28.00, 30, 0, '');

-- 18 earlier documents of each kind, the first of them dated today
INSERT INTO StorageList (StorageListSN, StorageTypeID, StorageID, VendorID, StorageDate, Status, UserID, Remark)
    SELECT 'RK' || LPAD(X, 4, '0'), 11, 1, 1, DATEADD('DAY', 1 - X, CURRENT_TIMESTAMP), CASE WHEN MOD(X, 5) = 0 THEN '2' ELSE '9' END, 1, ''
    FROM SYSTEM_RANGE(1, 18);
INSERT INTO StorageListDetail (StorageListID, ProductID, Quantity, UnitPrice)
    SELECT StorageListID, 1 + MOD(StorageListID, 20), 10, 1.5 FROM StorageList;

INSERT INTO OutboundList (OutboundListSN, OutboundTypeID, CustomerID, DealerID, Flag, Manager, OutboundDate, Status, UserID, Remark)
    SELECT 'CK' || LPAD(X, 4, '0'), 31, 1 + MOD(X, 18), 0, CASE WHEN MOD(X, 2) = 0 THEN '1' ELSE '0' END, '张三',
        DATEADD('DAY', 1 - X, CURRENT_TIMESTAMP), CASE WHEN MOD(X, 5) = 0 THEN '2' ELSE '9' END, 1, ''
    FROM SYSTEM_RANGE(1, 18);
INSERT INTO OutboundListDetail (OutboundListID, OnhandDetailID, ProductID, StorageID, Quantity, UnitPrice)
    SELECT o.OutboundListID, h.DetailID, h.ProductID, 1, 2, p.SalePrice
    FROM OutboundList o JOIN Onhand h ON h.StorageID = 1 AND h.ProductID = 1 + MOD(o.OutboundListID, 20) JOIN Product p ON p.ProductID = h.ProductID;

INSERT INTO MoveList (MoveSN, MoveTitle, MoveDate, SourStorageID, DestStorageID, Status, UserID)
    SELECT 'DB' || LPAD(X, 4, '0'), '补货调拨' || X, DATEADD('DAY', 1 - X, CURRENT_TIMESTAMP), 1, 2, '9', 1 FROM SYSTEM_RANGE(1, 18);
INSERT INTO MoveDetail (MoveID, ProductID, StockQuantity, Quantity) SELECT MoveID, 1 + MOD(MoveID, 5), 100, 5 FROM MoveList;

INSERT INTO CheckList (CheckCode, CheckTitle, CheckDate, StorageID, Status, UserID)
    SELECT 'PD' || LPAD(X, 4, '0'), '月度盘点' || X, DATEADD('DAY', 1 - X, CURRENT_TIMESTAMP), 1, '9', 1 FROM SYSTEM_RANGE(1, 18);
INSERT INTO CheckDetail (CheckID, ProductID, OnhandDetailID, InvQuantity, RealQuantity)
    SELECT c.CheckID, h.ProductID, h.DetailID, h.Quantity, h.Quantity - 1 FROM CheckList c JOIN Onhand h ON h.StorageID = 1 AND h.ProductID = 1 + MOD(c.CheckID, 20);

INSERT INTO Recommend (RecommendID, ProductID, Title, OriImage) VALUES
    (2, 1, '矿泉水特惠', '{host}images/recommend1.png'),
    (2, 3, '橙汁新品', '{host}images/recommend2.png');

-- Records and approvals: detail captions, contacts, and applications waiting for approval
INSERT INTO FieldDef (TableName, FieldID, FieldName, FieldTitle, FieldCustomTitle) VALUES
    ('Product', 1, 'ProductCode', '商品编码', ''), ('Product', 2, 'ProductName', '商品名称', ''), ('Product', 3, 'ProductSpec', '规格', ''),
    ('Product', 4, 'ProductModal', '型号', ''), ('Product', 5, 'BarCode', '条码', ''), ('Product', 6, 'SortName', '分类', ''),
    ('Product', 7, 'GoodsUnitName', '单位', ''), ('Product', 8, 'StorageName', '默认仓库', ''), ('Product', 9, 'StockPrice', '进价', ''),
    ('Product', 10, 'SalePrice', '售价', ''), ('Product', 11, 'Color', '颜色', ''), ('Product', 12, 'Remark', '备注', ''),
    ('Vendor', 1, 'VendorCode', '供应商编码', ''), ('Vendor', 2, 'VendorName', '供应商名称', ''), ('Vendor', 3, 'ContactMan', '联系人', ''),
    ('Vendor', 4, 'ContactTitle', '职务', ''), ('Vendor', 5, 'ContactPhone', '电话', ''), ('Vendor', 6, 'MobilePhone', '手机', ''),
    ('Vendor', 7, 'Address', '地址', ''), ('Vendor', 8, 'Email', '邮箱', ''), ('Vendor', 9, 'AccountBank', '开户行', ''),
    ('Vendor', 10, 'AccountNo', '账号', ''), ('Vendor', 11, 'Remark', '备注', ''),
    ('Customer', 1, 'CustomerCode', '客户编码', ''), ('Customer', 2, 'CustomerName', '客户名称', ''), ('Customer', 3, 'CustomerShortName', '简称', ''),
    ('Customer', 4, 'ContactMan', '联系人', ''), ('Customer', 5, 'ContactPhone', '电话', ''), ('Customer', 6, 'MobilePhone', '手机', ''),
    ('Customer', 7, 'Address', '地址', ''), ('Customer', 8, 'Email', '邮箱', ''), ('Customer', 9, 'Remark', '备注', ''),
    ('ContactMan', 1, 'ContactManName', '姓名', ''), ('ContactMan', 2, 'BirthDay', '生日', ''), ('ContactMan', 3, 'BirthDay2', '农历生日', ''),
    ('ContactMan', 4, 'CustomField1', '手机', '自定义字段1'), ('ContactMan', 5, 'CustomField2', '地址', '自定义字段2'),
    ('ContactMan', 6, 'CustomField3', '单位', '自定义字段3'), ('ContactMan', 7, 'CustomField4', '职务', '自定义字段4'),
    ('ContactMan', 8, 'CustomField5', '备注', '自定义字段5');

INSERT INTO ContactMan (ContactManID, ContactManName, BirthDay, BirthDay2, CustomField1, CustomField2, CustomField3, CustomField4) VALUES
    (1, '周华', '1985-03-12', '正月廿一', '13700000001', '上海市徐汇区1号', '客户1商行', '采购经理'),
    (2, '吴芳', '1990-08-08', '六月廿三', '13700000002', '北京市海淀区2号', '客户2商行', '店长');
ALTER TABLE ContactMan ALTER COLUMN ContactManID RESTART WITH 100;

INSERT INTO FlowMain (FlowMainID, OperType, UserID) VALUES (1, 4, 2);
ALTER TABLE FlowMain ALTER COLUMN FlowMainID RESTART WITH 100;
INSERT INTO ContactManInterface (InterfaceID, FlowMainID, OperType, ContactManID, ContactManName, BirthDay, CustomField1, CustomField2, CustomField3, UserID) VALUES
    (1, 0, 1, 0, '郑新', '1992-05-20', '13700000003', '杭州市上城区3号', '客户3商行', 2),
    (2, 0, 2, 1, '周华', '1985-03-12', '13700000011', '上海市徐汇区1号', '客户1商行', 2),
    (3, 1, 4, 0, '王一', '', '13700000021', '南京市鼓楼区21号', '', 2),
    (4, 1, 4, 0, '王二', '', '13700000022', '南京市鼓楼区22号', '', 2);
ALTER TABLE ContactManInterface ALTER COLUMN InterfaceID RESTART WITH 100;

-- Stock in: the earlier documents' lines end at today's stock of their product
UPDATE StorageListDetail d SET StockQuantity = COALESCE((SELECT h.Quantity FROM Onhand h JOIN StorageList l ON l.StorageID = h.StorageID
    WHERE l.StorageListID = d.StorageListID AND h.ProductID = d.ProductID), 0);
UPDATE StorageListDetail SET OnhandQuantity = StockQuantity - Quantity;

-- Stock out: the earlier lines' stock before they went out
UPDATE OutboundListDetail d SET OnhandQuantity = d.Quantity + (SELECT h.Quantity FROM Onhand h WHERE h.DetailID = d.OnhandDetailID);
