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
