-- Handbook sample data (the project's own). Build: rm -f content.dat && sqlite3 content.dat < content.sql
-- Column order matters: ContentDatabase reads 0 _id, 1 cat_id, 2 name (list header), 3 url (group header,
-- a new group starts when it changes), 4 description (entry title) by position, and
-- sub_category_sumary (detail title) and content by name.
-- content is read through StringDecoder: it drops the first (charAt(0) % 10) + 11 characters ('A' -> 16)
-- and the ByteDecoder stand-in hands the rest back unchanged, so it is stored as a 16-character filler
-- followed by plain text; CR LF starts a new paragraph on the detail page.
CREATE TABLE HandbookTable (
    _id INTEGER PRIMARY KEY,
    cat_id INTEGER NOT NULL,
    name TEXT,
    url TEXT,
    description TEXT,
    sub_category_sumary TEXT,
    content TEXT
);
INSERT INTO HandbookTable VALUES
(1, 1, 'MẸO VẶT GIA ĐÌNH', 'Nhà bếp', 'Giữ rau thơm tươi lâu', 'Giữ rau thơm tươi lâu',
 'A000000000000000' || 'Rửa sạch rau, để ráo rồi bọc trong khăn giấy hơi ẩm.' || char(13,10) || 'Cho vào hộp kín, đặt trong ngăn mát và thay khăn giấy sau hai ngày.'),
(2, 1, 'MẸO VẶT GIA ĐÌNH', 'Nhà bếp', 'Khử mùi tanh của cá', 'Khử mùi tanh của cá',
 'A000000000000000' || 'Xát cá với muối hạt và vài lát chanh, để khoảng năm phút.' || char(13,10) || 'Rửa lại bằng nước sạch trước khi chế biến.'),
(3, 1, 'MẸO VẶT GIA ĐÌNH', 'Làm sạch', 'Tẩy cặn ấm đun nước', 'Tẩy cặn ấm đun nước',
 'A000000000000000' || 'Đổ giấm pha loãng vào ấm, đun sôi rồi để nguội một giờ.' || char(13,10) || 'Đổ ra và tráng ấm nhiều lần bằng nước sạch.'),
(4, 1, 'MẸO VẶT GIA ĐÌNH', 'Làm sạch', 'Làm sáng thớt gỗ', 'Làm sáng thớt gỗ',
 'A000000000000000' || 'Chà mặt thớt bằng nửa quả chanh chấm muối.' || char(13,10) || 'Rửa sạch rồi phơi nơi khô thoáng.'),
(5, 2, 'MẸO SỨC KHỎE', 'Giấc ngủ', 'Ngủ ngon hơn', 'Ngủ ngon hơn',
 'A000000000000000' || 'Đi ngủ và thức dậy vào một giờ cố định mỗi ngày.' || char(13,10) || 'Tắt điện thoại ít nhất nửa giờ trước khi ngủ.'),
(6, 2, 'MẸO SỨC KHỎE', 'Giấc ngủ', 'Phòng ngủ mát mẻ', 'Phòng ngủ mát mẻ',
 'A000000000000000' || 'Giữ phòng thoáng, tối và yên tĩnh.' || char(13,10) || 'Tắm nước ấm trước khi ngủ khoảng một giờ giúp dễ ngủ hơn.'),
(7, 2, 'MẸO SỨC KHỎE', 'Ăn uống', 'Uống đủ nước', 'Uống đủ nước',
 'A000000000000000' || 'Uống nước rải rác trong ngày, mỗi lần một ít.' || char(13,10) || 'Không đợi đến khi khát mới uống.'),
(8, 2, 'MẸO SỨC KHỎE', 'Ăn uống', 'Ăn nhiều rau xanh', 'Ăn nhiều rau xanh',
 'A000000000000000' || 'Mỗi bữa nên có ít nhất một đĩa rau.' || char(13,10) || 'Rửa rau kỹ và nấu vừa chín để giữ vitamin.');
