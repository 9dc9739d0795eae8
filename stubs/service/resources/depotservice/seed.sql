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
