-- French titles and texts over data.sql (content language fr). Links keep their wikiids.

UPDATE historyevents SET title = 'Siège d''Alésia', wikiurl = 'Siège_d''Alésia' WHERE wikiid = 'Battle of Alesia';
UPDATE historyevents SET title = 'Bataille de Soissons', wikiurl = 'Bataille_de_Soissons_(486)' WHERE wikiid = 'Battle of Soissons';
UPDATE historyevents SET title = 'Louis XIV devient roi', wikiurl = 'Louis_XIV' WHERE wikiid = 'Louis XIV becomes king';
UPDATE historyevents SET title = 'La cour s''installe à Versailles', wikiurl = 'Château_de_Versailles' WHERE wikiid = 'Palace of Versailles';
UPDATE historyevents SET title = 'Édit de Fontainebleau', wikiurl = 'Édit_de_Fontainebleau' WHERE wikiid = 'Edict of Fontainebleau';
UPDATE historyevents SET title = 'Prise de la Bastille', wikiurl = 'Prise_de_la_Bastille' WHERE wikiid = 'Storming of the Bastille';
UPDATE historyevents SET title = 'Exécution de Louis XVI', wikiurl = 'Procès_de_Louis_XVI' WHERE wikiid = 'Execution of Louis XVI';
UPDATE historyevents SET title = 'Sacre de Napoléon', wikiurl = 'Sacre_de_Napoléon' WHERE wikiid = 'Coronation of Napoleon';
UPDATE historyevents SET title = 'Bataille de Waterloo', wikiurl = 'Bataille_de_Waterloo' WHERE wikiid = 'Battle of Waterloo';
UPDATE historyevents SET title = 'Révolte de Boadicée', wikiurl = 'Boadicée' WHERE wikiid = 'Boudican revolt';
UPDATE historyevents SET title = 'Début du mur d''Hadrien', wikiurl = 'Mur_d''Hadrien' WHERE wikiid = 'Hadrian''s Wall';
UPDATE historyevents SET title = 'Bataille de Bosworth', wikiurl = 'Bataille_de_Bosworth' WHERE wikiid = 'Battle of Bosworth Field';
UPDATE historyevents SET title = 'Défaite de l''Invincible Armada', wikiurl = 'Invincible_Armada' WHERE wikiid = 'Spanish Armada';
UPDATE historyevents SET title = 'Exécution de Charles Ier', wikiurl = 'Charles_Ier_(roi_d''Angleterre)' WHERE wikiid = 'Execution of Charles I';
UPDATE historyevents SET title = 'Grand incendie de Londres', wikiurl = 'Grand_incendie_de_Londres' WHERE wikiid = 'Great Fire of London';
UPDATE historyevents SET title = 'Glorieuse Révolution', wikiurl = 'Glorieuse_Révolution' WHERE wikiid = 'Glorious Revolution';
UPDATE historyevents SET title = 'Actes d''Union', wikiurl = 'Actes_d''Union_(1707)' WHERE wikiid = 'Acts of Union 1707';
UPDATE historyevents SET title = 'George Ier devient roi', wikiurl = 'George_Ier_(roi_de_Grande-Bretagne)' WHERE wikiid = 'George I becomes king';
UPDATE historyevents SET title = 'Bataille de Trafalgar', wikiurl = 'Bataille_de_Trafalgar' WHERE wikiid = 'Battle of Trafalgar';
UPDATE historyevents SET title = 'Chute de Tenochtitlan', wikiurl = 'Siège_de_Tenochtitlan' WHERE wikiid = 'Fall of Tenochtitlan';
UPDATE historyevents SET title = 'Fondation de Jamestown', wikiurl = 'Jamestown_(Virginie)' WHERE wikiid = 'Jamestown';
UPDATE historyevents SET title = 'Pacte du Mayflower', wikiurl = 'Pacte_du_Mayflower' WHERE wikiid = 'Mayflower Compact';
UPDATE historyevents SET title = 'Boston Tea Party', wikiurl = 'Boston_Tea_Party' WHERE wikiid = 'Boston Tea Party';
UPDATE historyevents SET title = 'Déclaration d''indépendance', wikiurl = 'Déclaration_d''indépendance_des_États-Unis' WHERE wikiid = 'Declaration of Independence';
UPDATE historyevents SET title = 'Traité de Paris', wikiurl = 'Traité_de_Paris_(1783)' WHERE wikiid = 'Treaty of Paris (1783)';
UPDATE historyevents SET title = 'Assassinat de Jules César', wikiurl = 'Assassinat_de_Jules_César' WHERE wikiid = 'Assassination of Julius Caesar';

UPDATE historyphases SET title = 'Gaule romaine', wikiurl = 'Gaule_romaine' WHERE wikiid = 'Roman Gaul';
UPDATE historyphases SET title = 'Règne de Louis XIV', wikiurl = 'Louis_XIV' WHERE wikiid = 'Reign of Louis XIV';
UPDATE historyphases SET title = 'Révolution française', wikiurl = 'Révolution_française' WHERE wikiid = 'French Revolution';
UPDATE historyphases SET title = 'Premier Empire', wikiurl = 'Premier_Empire' WHERE wikiid = 'First French Empire';
UPDATE historyphases SET title = 'Bretagne romaine', wikiurl = 'Bretagne_romaine' WHERE wikiid = 'Roman Britain';
UPDATE historyphases SET title = 'Époque Tudor', wikiurl = 'Maison_Tudor' WHERE wikiid = 'Tudor period';
UPDATE historyphases SET title = 'Époque Stuart', wikiurl = 'Maison_Stuart' WHERE wikiid = 'Stuart period';
UPDATE historyphases SET title = 'Époque géorgienne', wikiurl = 'Époque_géorgienne' WHERE wikiid = 'Georgian era';
UPDATE historyphases SET title = 'Empire aztèque', wikiurl = 'Empire_aztèque' WHERE wikiid = 'Aztec Empire';
UPDATE historyphases SET title = 'Treize colonies', wikiurl = 'Treize_colonies' WHERE wikiid = 'Thirteen Colonies';
UPDATE historyphases SET title = 'Révolution américaine', wikiurl = 'Révolution_américaine' WHERE wikiid = 'American Revolution';

UPDATE historydata SET eventtext = '<p><b>1648</b> : les traités de Westphalie mettent fin à la guerre de Trente Ans dans le Saint-Empire. En France, la Fronde, révolte des nobles et du parlement de Paris, ébranle la régence du jeune roi (voir [[Louis XIV becomes king]]). En Angleterre, l''armée bat une seconde fois les royalistes ; l''[[Execution of Charles I]] suit en janvier 1649.</p>' WHERE wikiid = '1648';
UPDATE historydata SET eventtitle = 'Juillet 1789', eventtext = '<p><b>Juillet 1789</b> : le roi rassemble des troupes autour de Paris et renvoie son ministre des Finances Necker. Le 14 juillet, les Parisiens prennent la Bastille ([[Storming of the Bastille]]). Les troubles gagnent les campagnes, et l''Assemblée nationale se met à rédiger une constitution.</p>' WHERE wikiid = 'July 1789';
UPDATE historydata SET eventtext = '<p><b>1815</b> : Napoléon revient de l''île d''Elbe pour cent jours et est battu à la [[Battle of Waterloo]]. Le congrès de Vienne redessine la carte de l''Europe.</p>' WHERE wikiid = '1815';

UPDATE wikitexts SET section = 'Introduction', wikitext = '<p>La <b>prise de la Bastille</b> eut lieu à Paris dans l''après-midi du 14 juillet 1789. Une foule armée assiégea et prit la forteresse et prison, symbole du pouvoir royal au cœur de la ville. Cette journée marque le début de la Révolution française et est la fête nationale de la France. Voir aussi [[July 1789]].</p>' WHERE wikiid = 'Storming of the Bastille' AND sortorder = 0;
UPDATE wikitexts SET section = 'Contexte', wikitext = '<h2>Contexte</h2><p>Le royaume était lourdement endetté. Les guerres et le faste de la cour depuis l''époque de [[Palace of Versailles]] avaient vidé le Trésor, et le pain était devenu cher après une mauvaise récolte. En mai 1789, le roi convoqua les États généraux pour la première fois depuis 1614.</p>' WHERE wikiid = 'Storming of the Bastille' AND sortorder = 1;
UPDATE wikitexts SET section = 'L''Assemblée nationale', wikitext = '<h3>L''Assemblée nationale</h3><p>Le 17 juin, le tiers état se proclama Assemblée nationale et jura de ne pas se séparer avant d''avoir donné une constitution à la France. Quand le roi renvoya Necker le 11 juillet, Paris craignit que les troupes ne dispersent l''Assemblée.</p>' WHERE wikiid = 'Storming of the Bastille' AND sortorder = 2;
UPDATE wikitexts SET section = 'Suites', wikitext = '<h2>Suites</h2><p>La forteresse fut démolie en quelques mois. Le roi accepta pour un temps l''ordre nouveau, mais la Révolution alla plus loin : la monarchie tomba en 1792, et l''[[Execution of Louis XVI]] suivit en janvier 1793.</p>' WHERE wikiid = 'Storming of the Bastille' AND sortorder = 3;

UPDATE wikitexts SET section = 'Introduction', wikitext = '<p>Louis XIV, le <b>Roi-Soleil</b>, régna sur la France pendant 72 ans, plus longtemps que tout autre monarque européen. Il monta sur le trône enfant ([[Louis XIV becomes king]]) ; la régence de sa mère connut les troubles de [[1648]].</p>' WHERE wikiid = 'Reign of Louis XIV' AND sortorder = 0;
UPDATE wikitexts SET section = 'Versailles', wikitext = '<h2>Versailles</h2><p>À partir de 1682, la cour vécut à Versailles ([[Palace of Versailles]]). Les nobles qui y logeaient près du roi avaient peu de temps pour comploter en province.</p>' WHERE wikiid = 'Reign of Louis XIV' AND sortorder = 1;
UPDATE wikitexts SET section = 'Religion', wikitext = '<h2>Religion</h2><p>Par l''[[Edict of Fontainebleau]], le roi révoqua en 1685 l''édit de Nantes. Quelque 200 000 huguenots quittèrent la France pour l''Angleterre, les Pays-Bas, la Prusse et les colonies d''Amérique.</p>' WHERE wikiid = 'Reign of Louis XIV' AND sortorder = 2;

UPDATE wikitexts SET section = 'Introduction', wikitext = '<p>Le 4 juillet 1776, le deuxième Congrès continental adopta à Philadelphie la <b>Déclaration d''indépendance</b>. Les treize colonies déclarèrent qu''elles ne faisaient plus partie de l''Empire britannique. La querelle grandissait depuis des années, au plus tard depuis la [[Boston Tea Party]].</p>' WHERE wikiid = 'Declaration of Independence' AND sortorder = 0;
UPDATE wikitexts SET section = 'Rédaction', wikitext = '<h2>Rédaction</h2><p>Un comité de cinq membres rédigea le texte ; Thomas Jefferson en écrivit la première version, que John Adams et Benjamin Franklin revirent. Le Congrès vota l''indépendance le 2 juillet et adopta le texte deux jours plus tard.</p>' WHERE wikiid = 'Declaration of Independence' AND sortorder = 1;
UPDATE wikitexts SET section = 'Signature', wikitext = '<h3>Signature</h3><p>La plupart des délégués signèrent la copie définitive le 2 août 1776. John Hancock, président du Congrès, signa le premier et le plus grand.</p>' WHERE wikiid = 'Declaration of Independence' AND sortorder = 2;
UPDATE wikitexts SET section = 'Conséquences', wikitext = '<h2>Conséquences</h2><p>La guerre dura encore des années. La Grande-Bretagne ne reconnut l''indépendance des États-Unis qu''avec le [[Treaty of Paris (1783)]].</p>' WHERE wikiid = 'Declaration of Independence' AND sortorder = 3;
