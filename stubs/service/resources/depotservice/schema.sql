-- The depot service stand-in's tables (see DepotService).
CREATE TABLE Member (
    MemberID INT PRIMARY KEY,
    MemberName VARCHAR(100) NOT NULL,
    Host VARCHAR(200) NOT NULL
);

CREATE TABLE SysUser (
    UserID INT AUTO_INCREMENT PRIMARY KEY,
    MemberID INT NOT NULL REFERENCES Member(MemberID),
    LoginName VARCHAR(50) NOT NULL,
    UserName VARCHAR(50) NOT NULL,
    UserType VARCHAR(10) DEFAULT '1' NOT NULL,
    PassWord VARCHAR(32) NOT NULL,
    UNIQUE (MemberID, LoginName)
);

CREATE TABLE SysRight (
    RightID INT PRIMARY KEY,
    RightName VARCHAR(50) NOT NULL
);

CREATE TABLE SysUserRight (
    UserID INT NOT NULL REFERENCES SysUser(UserID),
    RightID INT NOT NULL REFERENCES SysRight(RightID),
    PRIMARY KEY (UserID, RightID)
);

CREATE TABLE SysParam (
    ParamID INT PRIMARY KEY,
    ParamName VARCHAR(50) NOT NULL UNIQUE,
    ParamValue VARCHAR(200) NOT NULL
);

-- Master data
CREATE TABLE Storage (
    StorageID INT AUTO_INCREMENT PRIMARY KEY,
    StorageCode VARCHAR(50) DEFAULT '' NOT NULL,
    StorageName VARCHAR(100) NOT NULL,
    Remark VARCHAR(200) DEFAULT '' NOT NULL
);

CREATE TABLE ProductSort (
    SortID INT AUTO_INCREMENT PRIMARY KEY,
    SortName VARCHAR(50) NOT NULL
);

CREATE TABLE GoodsUnit (
    GoodsUnitID INT AUTO_INCREMENT PRIMARY KEY,
    GoodsUnitName VARCHAR(20) NOT NULL
);

CREATE TABLE Product (
    ProductID INT AUTO_INCREMENT PRIMARY KEY,
    ProductCode VARCHAR(50) NOT NULL,
    ProductName VARCHAR(100) NOT NULL,
    ProductSpec VARCHAR(100) DEFAULT '' NOT NULL,
    ProductModal VARCHAR(100) DEFAULT '' NOT NULL,
    StockPrice DECIMAL(18, 4) DEFAULT 0 NOT NULL,
    SalePrice DECIMAL(18, 4) DEFAULT 0 NOT NULL,
    BarCode VARCHAR(50) DEFAULT '' NOT NULL,
    Color VARCHAR(20) DEFAULT '' NOT NULL,
    Remark VARCHAR(200) DEFAULT '' NOT NULL,
    SortID INT DEFAULT 0 NOT NULL,
    GoodsUnitID INT DEFAULT 0 NOT NULL,
    StorageID INT DEFAULT 0 NOT NULL
);

-- On-hand stock: one row a product in a warehouse; DetailID is the OnhandDetailID the app sends back
CREATE TABLE Onhand (
    DetailID INT AUTO_INCREMENT PRIMARY KEY,
    StorageID INT NOT NULL REFERENCES Storage(StorageID),
    ProductID INT NOT NULL REFERENCES Product(ProductID),
    Quantity DECIMAL(18, 4) DEFAULT 0 NOT NULL,
    AvePrice DECIMAL(18, 4) DEFAULT 0 NOT NULL,
    UNIQUE (StorageID, ProductID)
);

CREATE TABLE SysDept (
    DeptID INT AUTO_INCREMENT PRIMARY KEY,
    DeptName VARCHAR(50) NOT NULL
);

CREATE TABLE Dealer (
    DealerID INT AUTO_INCREMENT PRIMARY KEY,
    DealerName VARCHAR(100) NOT NULL
);

CREATE TABLE Vendor (
    VendorID INT AUTO_INCREMENT PRIMARY KEY,
    VendorCode VARCHAR(50) DEFAULT '' NOT NULL,
    VendorName VARCHAR(100) NOT NULL,
    ContactMan VARCHAR(50) DEFAULT '' NOT NULL,
    ContactTitle VARCHAR(50) DEFAULT '' NOT NULL,
    ContactPhone VARCHAR(50) DEFAULT '' NOT NULL,
    MobilePhone VARCHAR(50) DEFAULT '' NOT NULL,
    Address VARCHAR(200) DEFAULT '' NOT NULL,
    Email VARCHAR(100) DEFAULT '' NOT NULL,
    AccountBank VARCHAR(100) DEFAULT '' NOT NULL,
    AccountNo VARCHAR(50) DEFAULT '' NOT NULL,
    Remark VARCHAR(200) DEFAULT '' NOT NULL
);

CREATE TABLE Customer (
    CustomerID INT AUTO_INCREMENT PRIMARY KEY,
    CustomerCode VARCHAR(50) DEFAULT '' NOT NULL,
    CustomerName VARCHAR(100) NOT NULL,
    CustomerShortName VARCHAR(50) DEFAULT '' NOT NULL,
    ContactMan VARCHAR(50) DEFAULT '' NOT NULL,
    ContactPhone VARCHAR(50) DEFAULT '' NOT NULL,
    MobilePhone VARCHAR(50) DEFAULT '' NOT NULL,
    Address VARCHAR(200) DEFAULT '' NOT NULL,
    Email VARCHAR(100) DEFAULT '' NOT NULL,
    Remark VARCHAR(200) DEFAULT '' NOT NULL
);

-- Purchase orders: what is still open on a line is Quantity - ReceivedQuantity
CREATE TABLE PoHeader (
    PO_HEADER_ID INT AUTO_INCREMENT PRIMARY KEY,
    PoSN VARCHAR(50) NOT NULL,
    VendorID INT NOT NULL REFERENCES Vendor(VendorID),
    PoDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

CREATE TABLE PoLine (
    PO_LINE_ID INT AUTO_INCREMENT PRIMARY KEY,
    PO_HEADER_ID INT NOT NULL REFERENCES PoHeader(PO_HEADER_ID),
    ProductID INT NOT NULL REFERENCES Product(ProductID),
    UnitPrice DECIMAL(18, 4) DEFAULT 0 NOT NULL,
    Quantity DECIMAL(18, 4) NOT NULL,
    ReceivedQuantity DECIMAL(18, 4) DEFAULT 0 NOT NULL,
    Remark VARCHAR(200) DEFAULT '' NOT NULL
);

-- Documents. Status: 1 submitted, 2 waiting for approval, 9 done
CREATE TABLE StorageList (
    StorageListID INT AUTO_INCREMENT PRIMARY KEY,
    StorageListSN VARCHAR(50) NOT NULL,
    StorageTypeID INT NOT NULL,
    StorageID INT NOT NULL REFERENCES Storage(StorageID),
    VendorID INT DEFAULT 0 NOT NULL,
    StorageDate TIMESTAMP NOT NULL,
    Status VARCHAR(2) DEFAULT '9' NOT NULL,
    UserID INT NOT NULL,
    HasOrder VARCHAR(1) DEFAULT '0' NOT NULL,
    Remark VARCHAR(200) DEFAULT '' NOT NULL
);

CREATE TABLE StorageListDetail (
    LineID INT AUTO_INCREMENT PRIMARY KEY,
    StorageListID INT NOT NULL REFERENCES StorageList(StorageListID),
    ProductID INT NOT NULL REFERENCES Product(ProductID),
    Quantity DECIMAL(18, 4) NOT NULL,
    UnitPrice DECIMAL(18, 4) DEFAULT 0 NOT NULL,
    PO_LINE_ID INT DEFAULT 0 NOT NULL
);

CREATE TABLE OutboundList (
    OutboundListID INT AUTO_INCREMENT PRIMARY KEY,
    OutboundListSN VARCHAR(50) NOT NULL,
    OutboundTypeID INT NOT NULL,
    CustomerID INT DEFAULT 0 NOT NULL,
    DealerID INT DEFAULT 0 NOT NULL,
    Flag VARCHAR(1) DEFAULT '0' NOT NULL,
    Manager VARCHAR(50) DEFAULT '' NOT NULL,
    SaleOrderSN VARCHAR(50) DEFAULT '' NOT NULL,
    OutboundDate TIMESTAMP NOT NULL,
    Status VARCHAR(2) DEFAULT '9' NOT NULL,
    UserID INT NOT NULL,
    Remark VARCHAR(200) DEFAULT '' NOT NULL
);

CREATE TABLE OutboundListDetail (
    LineID INT AUTO_INCREMENT PRIMARY KEY,
    OutboundListID INT NOT NULL REFERENCES OutboundList(OutboundListID),
    OnhandDetailID INT NOT NULL,
    ProductID INT NOT NULL REFERENCES Product(ProductID),
    StorageID INT NOT NULL,
    Quantity DECIMAL(18, 4) NOT NULL,
    UnitPrice DECIMAL(18, 4) DEFAULT 0 NOT NULL
);

CREATE TABLE MoveList (
    MoveID INT AUTO_INCREMENT PRIMARY KEY,
    MoveSN VARCHAR(50) NOT NULL,
    MoveTitle VARCHAR(100) DEFAULT '' NOT NULL,
    MoveDate TIMESTAMP NOT NULL,
    SourStorageID INT NOT NULL REFERENCES Storage(StorageID),
    DestStorageID INT NOT NULL REFERENCES Storage(StorageID),
    Status VARCHAR(2) DEFAULT '9' NOT NULL,
    UserID INT NOT NULL,
    Remark VARCHAR(200) DEFAULT '' NOT NULL
);

CREATE TABLE MoveDetail (
    LineID INT AUTO_INCREMENT PRIMARY KEY,
    MoveID INT NOT NULL REFERENCES MoveList(MoveID),
    ProductID INT NOT NULL REFERENCES Product(ProductID),
    StockQuantity DECIMAL(18, 4) NOT NULL,
    Quantity DECIMAL(18, 4) NOT NULL
);

CREATE TABLE CheckList (
    CheckID INT AUTO_INCREMENT PRIMARY KEY,
    CheckCode VARCHAR(50) NOT NULL,
    CheckTitle VARCHAR(100) DEFAULT '' NOT NULL,
    CheckDate TIMESTAMP NOT NULL,
    StorageID INT NOT NULL REFERENCES Storage(StorageID),
    Status VARCHAR(2) DEFAULT '1' NOT NULL,
    UserID INT NOT NULL,
    Remark VARCHAR(200) DEFAULT '' NOT NULL
);

CREATE TABLE CheckDetail (
    LineID INT AUTO_INCREMENT PRIMARY KEY,
    CheckID INT NOT NULL REFERENCES CheckList(CheckID),
    ProductID INT NOT NULL REFERENCES Product(ProductID),
    OnhandDetailID INT DEFAULT 0 NOT NULL,
    InvQuantity DECIMAL(18, 4) NOT NULL,
    RealQuantity DECIMAL(18, 4) NOT NULL
);

-- The pictures that the Me tab shares to WeChat Moments
CREATE TABLE Recommend (
    DetailID INT AUTO_INCREMENT PRIMARY KEY,
    RecommendID INT NOT NULL,
    ProductID INT DEFAULT 0 NOT NULL,
    Title VARCHAR(100) DEFAULT '' NOT NULL,
    Title2 VARCHAR(100) DEFAULT '' NOT NULL,
    Title3 VARCHAR(100) DEFAULT '' NOT NULL,
    OriImage VARCHAR(200) NOT NULL,
    LinkUrl VARCHAR(200) DEFAULT '' NOT NULL
);

-- Records and approvals: the captions of the detail pages (FieldName = the record's column),
-- contacts, and the applications that wait for approval. An application (ContactManInterface)
-- adds (OperType 1), changes (2) or deletes (3) one contact; a FlowMain imports (4) or exports (5)
-- a batch of contacts, its rows being the applications with its FlowMainID.
-- Status: 2 waiting, 3 passed, 1 returned; ExamIdea is the approver's opinion.
CREATE TABLE FieldDef (
    TableName VARCHAR(30) NOT NULL,
    FieldID INT NOT NULL,
    FieldName VARCHAR(50) NOT NULL,
    FieldTitle VARCHAR(50) NOT NULL,
    FieldCustomTitle VARCHAR(50) DEFAULT '' NOT NULL,
    PRIMARY KEY (TableName, FieldID)
);

CREATE TABLE ContactMan (
    ContactManID INT AUTO_INCREMENT PRIMARY KEY,
    ContactManName VARCHAR(50) NOT NULL,
    BirthDay VARCHAR(20) DEFAULT '' NOT NULL,
    BirthDay2 VARCHAR(20) DEFAULT '' NOT NULL,
    CustomField1 VARCHAR(100) DEFAULT '' NOT NULL,
    CustomField2 VARCHAR(100) DEFAULT '' NOT NULL,
    CustomField3 VARCHAR(100) DEFAULT '' NOT NULL,
    CustomField4 VARCHAR(100) DEFAULT '' NOT NULL,
    CustomField5 VARCHAR(100) DEFAULT '' NOT NULL
);

CREATE TABLE FlowMain (
    FlowMainID INT AUTO_INCREMENT PRIMARY KEY,
    OperType INT NOT NULL,
    UserID INT NOT NULL,
    SubmitDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,
    Status VARCHAR(2) DEFAULT '2' NOT NULL,
    ExamIdea VARCHAR(200) DEFAULT '' NOT NULL,
    ExamUserID INT DEFAULT 0 NOT NULL,
    ExamDate TIMESTAMP
);

CREATE TABLE ContactManInterface (
    InterfaceID INT AUTO_INCREMENT PRIMARY KEY,
    FlowMainID INT DEFAULT 0 NOT NULL,
    OperType INT NOT NULL,
    ContactManID INT DEFAULT 0 NOT NULL,
    ContactManName VARCHAR(50) NOT NULL,
    BirthDay VARCHAR(20) DEFAULT '' NOT NULL,
    BirthDay2 VARCHAR(20) DEFAULT '' NOT NULL,
    CustomField1 VARCHAR(100) DEFAULT '' NOT NULL,
    CustomField2 VARCHAR(100) DEFAULT '' NOT NULL,
    CustomField3 VARCHAR(100) DEFAULT '' NOT NULL,
    CustomField4 VARCHAR(100) DEFAULT '' NOT NULL,
    CustomField5 VARCHAR(100) DEFAULT '' NOT NULL,
    UserID INT NOT NULL,
    SubmitDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,
    Status VARCHAR(2) DEFAULT '2' NOT NULL,
    ExamIdea VARCHAR(200) DEFAULT '' NOT NULL,
    ExamUserID INT DEFAULT 0 NOT NULL,
    ExamDate TIMESTAMP
);

-- Stock in: each line keeps the warehouse's stock of its product before and after it was received
ALTER TABLE StorageListDetail ADD COLUMN OnhandQuantity DECIMAL(18, 4) DEFAULT 0 NOT NULL;
ALTER TABLE StorageListDetail ADD COLUMN StockQuantity DECIMAL(18, 4) DEFAULT 0 NOT NULL;

-- Stock out: each line keeps the on-hand quantity its row had before the line went out
ALTER TABLE OutboundListDetail ADD COLUMN OnhandQuantity DECIMAL(18, 4) DEFAULT 0 NOT NULL;
